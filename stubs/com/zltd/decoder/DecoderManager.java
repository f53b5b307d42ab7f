// Stand-in for the device SDK's DecoderManager: only the listener interface
// that the Xamarin peer in mono.com.zltd.decoder implements.
package com.zltd.decoder;

public class DecoderManager {
	public interface IDecoderStatusListener {
		void onDecoderResultChanage(String p0, String p1);

		void onDecoderStatusChanage(int p0);
	}
}
