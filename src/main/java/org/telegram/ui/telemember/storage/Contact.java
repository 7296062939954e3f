/*
 * Plain holder for a name, a value and a phone string, which ContactDatabase.addContact() writes
 * to the columns of the same names.
 */
package org.telegram.ui.telemember.storage;

public class Contact {
    private String name,value,phone;

    public String getName()
    {
        return name;
    }

    public void setName(String aName)
    {
        name = aName;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String aValue)
    {
        value = aValue;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String aPhone)
    {
        phone = aPhone;
    }

}
