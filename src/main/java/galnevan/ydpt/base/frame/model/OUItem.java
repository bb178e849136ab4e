package galnevan.ydpt.base.frame.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person already chosen, handed to the member picker by id and name.
 */
public class OUItem implements Parcelable {

    private String id;
    private String name;

    public OUItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected OUItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<OUItem> CREATOR = new Creator<OUItem>() {
        @Override
        public OUItem createFromParcel(Parcel in) {
            return new OUItem(in);
        }

        @Override
        public OUItem[] newArray(int size) {
            return new OUItem[size];
        }
    };
}
