/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.lanmevo.emtp.ui;

public final class EmptyResourceHolder
{
}
