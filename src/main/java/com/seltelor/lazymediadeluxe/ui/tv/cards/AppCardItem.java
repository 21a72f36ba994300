/*
 * Holds one installed package's PackageInfo as an APP-kind item, from which AppCardView.bind reads
 * the banner, label and icon.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.pm.PackageInfo;

import com.seltelor.lazymediadeluxe.model.ItemType;

import java.io.Serializable;

public class AppCardItem extends ItemType implements Serializable {

    PackageInfo packageInfo;

    public AppCardItem(PackageInfo item) {
        super(Kind.APP);
        this.packageInfo = item;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

}
