/*
 * Stand-in for the Tencent search SDK's SearchParam (vendor SDK, not served): a place search by keyword within a region, one page at a time.
 */
package com.tencent.lbssearch.object.param;

public class SearchParam {

    public static class Region {
        String poi;
        boolean autoExtend;

        public Region poi(String poi) {
            this.poi = poi;
            return this;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }
    }

    String keyword;
    int pageIndex = 1;
    int pageSize = 10;
    boolean orderby;
    Region boundary;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam orderby(boolean orderby) {
        this.orderby = orderby;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SearchParam boundary(Region boundary) {
        this.boundary = boundary;
        return this;
    }

}
