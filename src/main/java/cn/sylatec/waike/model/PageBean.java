package cn.sylatec.waike.model;

import java.io.Serializable;

/**
 * getLastPage and getNextPage change current as a side effect, so each call moves one more page.
 */
public class PageBean implements Serializable {

	private int current, total, size;

	/**
	 * Starts on page 1 of 1 with 20 items per page.
	 */
	public PageBean() {
		current = 1;
		total = 1;
		size = 20;
	}

	public PageBean(int current, int total, int size) {
		super();
		this.current = current;
		this.total = total;
		this.size = size;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Stops only below 1, so from page 1 this returns 0.
	 */
	public int getLastPage() {
		if (current >= 1) current--;
		return current;
	}

	/**
	 * Increments while current <= total, so with total 5 it can return 6.
	 */
	public int getNextPage() {
		if (current <= total) current++;
		return current;
	}

	public int getSize() {
		return size;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Page 3 of size 20 with total 50 gives 60 >= 50, the last page; a negative total never counts
	 * as last.
	 */
	public boolean isLastPage() {
		if (total < 0) return false;
		return current * size >= total;
	}

	/**
	 * Puts current back after the request for page asked has failed, unless another request has
	 * moved it since: a load-more goes back one page, and a refresh goes back to the last page that
	 * rows items fill.
	 */
	public void restoreAfterFailure(int asked, boolean refresh, int rows) {
		if (current == asked) current = refresh ? (rows + size - 1) / size : asked - 1;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private static final long serialVersionUID = -1852030944484894502L;

}
