package com.yuntongxun.plugin.im.ui.group;

/**
 * The group search opened from the platform home's "my groups": the group list with its search
 * box, filtering groups by name and by member.
 */
public class SearchGroupActivity extends GroupActivity {
}
