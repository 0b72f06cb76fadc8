/*
 * Empty interface; HttpTask stores an instance but calls nothing on it.
 */
package com.calrolio.zhitaixin.user.http;

public abstract interface RequestListener
{
}
