package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PPPoE account sent to the root network daemon (mirrors StNetMnger.PPPoEAccount).
 */
public class InnerPPPoEAccount implements Parcelable {

	private final String userName;
	private final String password;

	public InnerPPPoEAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	protected InnerPPPoEAccount(Parcel in) {
		this(in.readString(), in.readString());
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(password);
	}

	public static final Parcelable.Creator<InnerPPPoEAccount> CREATOR = new Parcelable.Creator<InnerPPPoEAccount>() {
		@Override
		public InnerPPPoEAccount createFromParcel(Parcel source) {
			return new InnerPPPoEAccount(source);
		}

		@Override
		public InnerPPPoEAccount[] newArray(int size) {
			return new InnerPPPoEAccount[size];
		}
	};
}
