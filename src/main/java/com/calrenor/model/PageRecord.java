package com.calrenor.model;

/**
 * Holds one page entry. Only the current page (the badge count) can change after construction; the title and page count are
 * fixed.
 */
public class PageRecord
{
    private String Title;
    private int Index;

    private int PageCount;

    /**
     * The parameters come in the order (title, pageCount, index), which differs from the field
     * order. The two ints are not checked, so swapping them still compiles.
     */
    public PageRecord(String title, int pageCount, int index) {
        this.Title = title;
        this.PageCount = pageCount;
        this.Index = index;
    }

    public int getCurrentPage() {
        return Index;
    }
    public int getPageCount() {
        return PageCount;
    }

    public String getTitle() {
        return Title;
    }

    public void setCurrentPage(int index) {
        Index = index;
    }

}
