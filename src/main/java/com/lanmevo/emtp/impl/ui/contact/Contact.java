/*
 * Holds one address-book entry as plain public fields, with the empty string as the default for
 * every text field. Equality, hash code and string form all depend on phone alone, so two entries
 * with the same phone count as one in hash-based collections.
 */
package com.lanmevo.emtp.impl.ui.contact;

public final class Contact {
	public long rawContactId;
	
	/**
	 * name
	 */
	public String name = "";
	
	/**
	 * mobile
	 */
	public String mobile = "";
	
	/**
	 * 电话
	 */
	public String phone = "";
	
	/**
	 * 首字母（小写）
	 */
	public String pinyinInitials = "";
	
	/**
	 * 拼音（小写）
	 */
	public String pinyin = "";
	
	public long phoneRowId;
	
	public boolean isService = false;
	
	@Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        return result;
    }

	@Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Contact other = (Contact)obj;
        // A null phone equals only another null phone.
        if (phone == null)
        {
            if (other.phone != null)
            {
                return false;
            }
        }
        else if (!phone.equals(other.phone))
        {
            return false;
        }
        return true;
    }
	
	@Override
	public final String toString() {
		// Returns null when phone is null.
		return phone;
	}
}
