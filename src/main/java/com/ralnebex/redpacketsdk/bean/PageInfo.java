package com.ralnebex.redpacketsdk.bean;

/**
 * A page of records and whether more follow.
 */
public class PageInfo {
    /** this page, from 0 */
    public int pageNo;
    /** rows a page */
    public int pageSize;
    /** rows in all */
    public int total;
    /** more pages follow */
    public boolean hasMore;
}
