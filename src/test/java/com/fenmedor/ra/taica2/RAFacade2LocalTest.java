/*
 * Checks RAFacade2 helpers that run without a server: checkURLValue, which builds "&name=value"
 * pieces, the static base64_decode, and passwordHash. Charset and zip forms are checked by undoing
 * them with carried(), which strips the prefix, URL-decodes and base64-decodes; an unknown charset
 * sets the facade's error code, read back with FSRA2_GetErrorCode.
 */
package com.fenmedor.ra.taica2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/**
 * The local helpers, which need no server: checkURLValue, base64_decode and passwordHash.
 */
class RAFacade2LocalTest
{
    /**
     * JUnit makes a new instance for each test, so an error code set in one test does not carry
     * into another.
     */
    private final RAFacade2 ra = new RAFacade2();

    /** The bytes a charset-encoded "&name=value" piece carries. */
    private static byte[] carried(String piece, String name)
    {
        assertTrue(piece.startsWith("&" + name + "="));
        // The substring skips "&", the name and "=", which is 3 characters for "t".
        return RAFacade2.base64_decode(URLDecoder.decode(piece.substring(name.length() + 2), StandardCharsets.UTF_8));
    }

    @Test
    void checkURLValuePlainForms()
    {
        // Spaces become +, and & and = are percent-encoded, as URL form encoding does.
        assertEquals("&a=x+y%26z%3D", ra.checkURLValue("a", "x y&z="));
        assertEquals("&id=-5", ra.checkURLValue("id", -5));
        assertEquals("&q=true", ra.checkURLValue("q", true));
        assertEquals("&q=false", ra.checkURLValue("q", false));
        // Byte arrays go out as base64 with a trailing line break, which is URL-encoded as %0A.
        assertEquals("&d=AQID%0A", ra.checkURLValue("d", new byte[] {1, 2, 3}));
        // A null value gives an empty value in every overload.
        assertEquals("&d=", ra.checkURLValue("d", (byte[]) null));
        assertEquals("&s=", ra.checkURLValue("s", (String) null));
        assertEquals("&s=", ra.checkURLValue("s", null, "UTF-8"));
    }

    @Test
    void checkURLValueWithCharset()
    {
        String text = "中文 text+/=";
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), carried(ra.checkURLValue("t", text, "UTF-8"), "t"));
        assertArrayEquals(text.getBytes(Charset.forName("Big5")), carried(ra.checkURLValue("t", text, "Big5"), "t"));
        // An unknown charset falls back to the plain form and sets error code 6112.
        assertEquals("&t=x", ra.checkURLValue("t", "x", "no-such-charset"));
        assertEquals(6112, ra.FSRA2_GetErrorCode());
    }

    @Test
    void checkURLValueWithCharsetAndZip() throws Exception
    {
        String text = "壓縮 zipped text ".repeat(20);
        // With "zip," before the charset, the value is a zip stream whose entry holds the text in
        // that charset.
        byte[] zipped = carried(ra.checkURLValue("z", text, "zip,UTF-8"), "z");
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            assertNotNull(in.getNextEntry());
            assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void base64Decode()
    {
        assertEquals("A", new String(RAFacade2.base64_decode("QQ==")));
        assertEquals("AB", new String(RAFacade2.base64_decode("QUI=")));
        assertEquals("ABC", new String(RAFacade2.base64_decode("QUJD")));
        assertEquals("ABCDEF", new String(RAFacade2.base64_decode("QUJD\nREVG\r\n")));
        // The leading space is skipped rather than rejected.
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, RAFacade2.base64_decode(" /8="));
        // Surplus padding gives null, while a character outside the alphabet throws.
        assertNull(RAFacade2.base64_decode("QUJDR==="));
        assertThrows(IllegalArgumentException.class, () -> RAFacade2.base64_decode("QU*D"));
    }

    @Test
    void passwordHash() throws Exception
    {
        assertEquals("A98DD75BD4EA27CA8DCDFD604F907E06161E6CFE", ra.passwordHash("abc"));
        // null is hashed rather than rejected, giving a fixed upper-case hex digest.
        assertEquals("DA851686A99384361448499F1C6478826881C54A", ra.passwordHash(null));
    }
}
