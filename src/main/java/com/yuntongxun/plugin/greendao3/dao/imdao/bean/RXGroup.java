/*
 * Wraps an SDK ECGroup in the RXGroup subclass by copying sixteen of its properties into a new
 * instance, either for one group or for each group in a list.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

public class RXGroup extends ECGroup {

    /**
     * A null source throws IllegalArgumentException; ECGroup properties not copied here keep the
     * defaults of a fresh RXGroup.
     */
    public static RXGroup copyForm(ECGroup ecGroup) {
        if(ecGroup == null) {
            throw new IllegalArgumentException("ecGroup null");
        }
        RXGroup group = new RXGroup();
        group.setGroupId(ecGroup.getGroupId());
        group.setAnonymity(ecGroup.isAnonymity());
        group.setCity(ecGroup.getCity());
        group.setCount(ecGroup.getCount());
        group.setDateCreated(ecGroup.getDateCreated());
        group.setDeclare(ecGroup.getDeclare());
        group.setGroupDomain(ecGroup.getGroupDomain());
        group.setGroupType(ecGroup.getGroupType());
        group.setIsDiscuss(ecGroup.isDiscuss());
        group.setIsDismiss(ecGroup.isDismiss());
        group.setIsNotice(ecGroup.isNotice());
        group.setName(ecGroup.getName());
        group.setOwner(ecGroup.getOwner());
        group.setPermission(ecGroup.getPermission());
        group.setProvince(ecGroup.getProvince());
        group.setScope(ecGroup.getScope());
        return group ;
    }

    /**
     * The list must be non-null, and a single null element aborts the whole conversion with
     * IllegalArgumentException; the output keeps the input order.
     */
    public static List<RXGroup> copyForm(List<ECGroup> ecGroup) {
        List<RXGroup> rxGroupList = new ArrayList<>();
        for (ECGroup group : ecGroup) {
            rxGroupList.add(copyForm(group));
        }
        return rxGroupList;
    }
}
