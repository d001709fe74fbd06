// Stand-in for MZBanner's holder factory: makes the holder of each page the banner shows.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
