package com.ralvebex.android.interfaces;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * Class to ensure that the Api provides strings that are displayable, but actions that are
 * understood by the app logic, mostly used in adapters when selecting options but not limited
 * to just that. It is parcelable as well.
 * </p><p>
 * It provides an item type for if it should be non-selectable, a switch or single selectable.
 * </p>
 */
public class SelectableApiItem implements Parcelable
{
    /**
     * These values are the only valid item types. They are checked at source level through
     * SelectableItemType.
     */
    public static final int SELECTABLE_ITEM_TYPE_HEADER = 0;
    public static final int SELECTABLE_ITEM_TYPE_SINGLE_SELECT = 1;
    public static final int SELECTABLE_ITEM_TYPE_SWITCH = 2;

    /**
     * Parcelable requires this creator. It rebuilds items through the package-private parcel
     * constructor.
     */
    public static final Creator<SelectableApiItem> CREATOR = new Creator<SelectableApiItem>()
    {
        @Override
        public SelectableApiItem createFromParcel(Parcel source)
        {
            return new SelectableApiItem(source);
        }

        @Override
        public SelectableApiItem[] newArray(int size)
        {
            return new SelectableApiItem[size];
        }
    };
    /**
     * Title and api param are fixed at construction. Nothing here reassigns the item type after
     * construction either.
     */
    private final String mTitle;
    private final String mApiParam;
    private @SelectableItemType int mItemType;
    /**
     * Selection and the filter image both start false unless set or read from a parcel.
     */
    private boolean mIsSelected;
    private boolean mShowFilterImage = false;
    private String mExpandedTitle;
    private String mExpandedMessage;

    /**
     * Constructor for parcelable
     *
     * @param source {@link Parcel} that contains necessary information to build the object
     */
    SelectableApiItem(Parcel source)
    {
        // Fields must be read in exactly the order writeToParcel writes them. Any change to one
        // method must be mirrored in the other, or values shift into the wrong fields.
        mTitle = source.readString();
        mApiParam = source.readString();
        mItemType = source.readInt();
        // Booleans travel as bytes, and any nonzero byte reads as true.
        mIsSelected = source.readByte() != 0;
        mShowFilterImage = source.readByte() != 0;
        mExpandedTitle = source.readString();
        mExpandedMessage = source.readString();
    }

    /**
     * <p>
     * Constructor that defaults to item type of 'Switch', meaning it should look like a toggle,
     * not like it's part of list selection
     * </p>
     *
     * @param title    {@link String} containing what should be displayed to the user for this
     *                 option
     * @param apiParam {@link String} containing the Api value expected for this option
     */
    public SelectableApiItem(String title, String apiParam)
    {
        // An item built without a type is treated as a toggle.
        this(title, apiParam, SELECTABLE_ITEM_TYPE_SWITCH);
    }

    /**
     * Constructor
     *
     * @param title    {@link String} containing what should be displayed to the user for this
     *                 option
     * @param apiParam {@link String} containing the Api value expected for this option
     * @param itemType cannot be more than a {@link SelectableItemType}
     */
    public SelectableApiItem(String title, String apiParam, final @SelectableItemType int itemType)
    {
        mTitle = title;
        mApiParam = apiParam;
        mItemType = itemType;
    }

    /**
     * The copy is built through getApiParam, so a null api param becomes an empty string in the
     * copy. Selection, filter image state and the expanded title and message are carried over.
     */
    public SelectableApiItem deepCopy()
    {
        SelectableApiItem item = new SelectableApiItem(getTitle(), getApiParam(), getItemType());
        item.setIsSelected(getIsSelected());
        item.setShowFilterImage(getShowFilterImage());
        item.setExpandedTitle(getExpandedTitle());
        item.setExpandedMessage(getExpandedMessage());

        return item;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Gets the Api param of the item
     *
     * @return {@link String} an empty string if not set, the api param otherwise
     */
    @NonNull
    public String getApiParam()
    {
        // Unlike getTitle, this never returns null.
        return mApiParam == null ? "" : mApiParam;
    }

    /**
     * Gets the expanded message of the selectable item, the message is one to display in more detail
     * in terms of what this item represents
     *
     * @return {@link String} containing more detail of what the item represents, or null if not set
     */
    @Nullable
    public String getExpandedMessage()
    {
        return mExpandedMessage;
    }

    /**
     * Gets the expanded title for this item, the title is a string that represents the expanded
     * message
     *
     * @return {@link String} containing what expanded title should be used to represent the
     * expanded message
     */
    @Nullable
    public String getExpandedTitle()
    {
        return mExpandedTitle;
    }

    /**
     * Gets the current state of the {@link SelectableApiItem}
     *
     * @return 'true' if selected, 'false' otherwise
     */
    public boolean getIsSelected()
    {
        return mIsSelected;
    }

    /**
     * Gets the item type of the {@link SelectableApiItem}
     *
     * @return cannot be more than @{@link SelectableItemType}
     */
    public @SelectableItemType int getItemType()
    {
        return mItemType;
    }

    /**
     * Determines whether a filter image should be shown for this item
     *
     * @return 'true' if should be shown, 'false' otherwise
     */
    public boolean getShowFilterImage()
    {
        return mShowFilterImage;
    }

    /**
     * Gets the title of the {@link SelectableApiItem}
     *
     * @return {@link String} containing the title of the selectable item
     */
    public String getTitle()
    {
        // This may return null, since the title is stored as given.
        return mTitle;
    }

    /**
     * Sets the expanded message of the selectable item, the message is one to display in more detail
     * in terms of what this item represents
     *
     * @param expandedMessage {@link String} which should contain more detail of what the item
     *                        represents
     */
    public void setExpandedMessage(@Nullable final String expandedMessage)
    {
        mExpandedMessage = expandedMessage;
    }

    /**
     * Sets the expanded title for this item, the title is a string that represents the expanded
     * message
     *
     * @param expandedTitle {@link String} containing what expanded title should be used to
     *                      represent the expanded message
     */
    public void setExpandedTitle(@Nullable final String expandedTitle)
    {
        mExpandedTitle = expandedTitle;
    }

    /**
     * Sets the current state of the {@link SelectableApiItem}
     *
     * @param isSelected 'true' if selected, 'false' otherwise
     */
    public void setIsSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }

    /**
     * Sets whether a filter image should be shown for this item
     *
     * @param showFilterImage 'true' if it should show its filter image, 'false' otherwise
     */
    public void setShowFilterImage(boolean showFilterImage)
    {
        mShowFilterImage = showFilterImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is the contract for the parcel constructor. Booleans are written as 1 or
        // 0.
        dest.writeString(mTitle);
        dest.writeString(mApiParam);
        dest.writeInt(mItemType);
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeByte((byte) (mShowFilterImage ? 1 : 0));
        dest.writeString(mExpandedTitle);
        dest.writeString(mExpandedMessage);
    }

    @IntDef(flag = true, value =
            {
                    SELECTABLE_ITEM_TYPE_HEADER,
                    SELECTABLE_ITEM_TYPE_SINGLE_SELECT,
                    SELECTABLE_ITEM_TYPE_SWITCH,
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectableItemType
    {
    }
}
