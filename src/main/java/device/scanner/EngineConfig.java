/*
 * An empty Parcelable: writing adds nothing to the parcel and reading consumes nothing, so every
 * instance round-trips unchanged.
 */
package device.scanner;

import android.os.Parcel;
import android.os.Parcelable;

// Carries no fields: nothing reads one.
public class EngineConfig implements Parcelable {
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
