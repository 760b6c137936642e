/*
 * Wraps the list of MagazineOverview entries held in the sywk field.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class MagazineOverviewMessage {

	public List<MagazineOverview> sywk;
}
