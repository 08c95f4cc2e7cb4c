/*
 * Declares one no-argument refresh() callback; the three activities here that implement it give it
 * an empty body.
 */
package kr.co.rennovel.common.activity.common;

public interface Refreshable {
	public void refresh();
}
