/*
 * An empty Parcelable. writeToParcel writes no bytes, and the CREATOR builds a fresh instance
 * without reading any, so the two sides agree on an empty parcel. newArray returns an array of
 * nulls of the requested size.
 */
package device.scanner;

import android.os.Parcel;
import android.os.Parcelable;

// Carries no fields: nothing reads one.
public class ExposureSettings implements Parcelable {
	public static final Parcelable.Creator<ExposureSettings> CREATOR = new Parcelable.Creator<ExposureSettings>() {
		@Override
		public ExposureSettings createFromParcel(Parcel in) {
			return new ExposureSettings();
		}

		@Override
		public ExposureSettings[] newArray(int size) {
			return new ExposureSettings[size];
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
