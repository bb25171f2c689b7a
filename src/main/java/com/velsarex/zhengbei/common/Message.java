/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.velsarex.zhengbei.common;

public class Message
{
}
