/*
 * Checked IOException subtype; its sole constructor passes the given message straight to
 * IOException.
 */
package net.meldatec.SM4SDK.crypto.des;

import java.io.IOException;

public class CEFormatException extends IOException{
    public CEFormatException(String message) {
    	super(message);
    }
}
