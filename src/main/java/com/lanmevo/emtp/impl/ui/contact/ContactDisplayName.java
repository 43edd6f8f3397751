/*
 * Plain holder for a contact's name, alias and chosen label.
 */
package com.lanmevo.emtp.impl.ui.contact;

public final class ContactDisplayName {
	public String name = "";
	public String alias = "";
	public String label = "";
}
