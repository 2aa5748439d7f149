/*
 * An IOException subtype that carries only a message, for Base64 data errors.
 */
package com.td.macaupay.sdk.tool.httpclient;

import java.io.IOException;

public class Base64DataException extends IOException
{
    public Base64DataException( String mesg )
    {
        super( mesg );
    }
}
