package device.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last decode result: the bytes the decoder read, prefix, postfix and
 * terminator included.
 */
public class DecodeResult implements Parcelable {
	/**
	 * Starts empty, so toString is empty until a read fills it. readFromParcel replaces the array.
	 */
	public byte[] decodeBytesValue = new byte[0];

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(decodeBytesValue);
	}

	public void readFromParcel(Parcel in) {
		decodeBytesValue = in.createByteArray();
	}

	// The decoded text
	@Override
	public String toString() {
		// Uses the platform default charset over every byte, prefix and terminator included.
		return new String(decodeBytesValue);
	}
}
