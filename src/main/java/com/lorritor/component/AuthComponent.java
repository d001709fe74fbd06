package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * One step of a flow. Steps travel to SuperActivity and into fragment arguments as Parcelables;
 * their options are written as one serialized object.
 */
public abstract class AuthComponent implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole step goes as one Serializable, so every subclass field must be Serializable
        // too.
        dest.writeSerializable(this);
    }

    protected static <T extends AuthComponent> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // cast throws if the parcel holds another step type, instead of handing back the
                // wrong class.
                return type.cast(source.readSerializable());
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Reflection gives a real T[], which a cast from an AuthComponent[] would not.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
