/*
 * An empty Parcelable. Nothing is written, and the CREATOR returns a new instance without reading,
 * so both sides agree on an empty parcel. newArray returns an array of nulls of the requested
 * size.
 */
package device.scanner;

import android.os.Parcel;
import android.os.Parcelable;

// Carries no fields: nothing reads one.
public class OCRProperty implements Parcelable {
	public static final Parcelable.Creator<OCRProperty> CREATOR = new Parcelable.Creator<OCRProperty>() {
		@Override
		public OCRProperty createFromParcel(Parcel in) {
			return new OCRProperty();
		}

		@Override
		public OCRProperty[] newArray(int size) {
			return new OCRProperty[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public void readFromParcel(Parcel in) {
	}
}
