/*
 * Selects which orders OrderListFragment loads and how it lays out and labels each row.
 */
package org.telegram.ui.telemember;

public enum PageType {
    ViewBegir,
    MemberBegir,
    LikeBegir
}
