/*
 * Groups event items under one time string and team id. It declares no methods.
 */
package com.renmelio.data;

import java.util.Vector;

public class SheduleEvent 
{
	private String time;
	private int teamId;
	
	Vector<SheduleEventItem> items = new Vector<SheduleEventItem>();
}
