/*
 * Checked IOException subtype with no message, built only through the implicit no-argument
 * constructor.
 */
package net.meldatec.SM4SDK.crypto.des;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
