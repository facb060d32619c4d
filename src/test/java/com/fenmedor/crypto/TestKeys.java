package com.fenmedor.crypto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

/**
 * Test data for the native stand-ins: a PKCS#12 key made by keytool, a store directory and the
 * certs-only PKCS#7 form of a certificate.
 */
public final class TestKeys
{
	private TestKeys ( ) { }

	/**
	 * Makes a fresh PKCS#12 file with an RSA key and a self-signed certificate, and returns its entry.
	 */
	public static KeyStore.PrivateKeyEntry p12 ( Path file , String pin , String dname ) throws Exception
	{
		Files.createDirectories ( file.getParent () ) ;
		Files.deleteIfExists ( file ) ;
		String keytool = System.getProperty ( "java.home" ) + File.separator + "bin" + File.separator + "keytool" ;
		Process p = new ProcessBuilder ( keytool , "-genkeypair" , "-keystore" , file.toString () ,
			"-storetype" , "PKCS12" , "-storepass" , pin , "-keypass" , pin , "-alias" , "key" ,
			"-keyalg" , "RSA" , "-keysize" , "2048" , "-validity" , "30" , "-dname" , dname )
			.redirectErrorStream ( true ).start () ;
		String out = new String ( p.getInputStream ().readAllBytes () ) ;
		if ( p.waitFor () != 0 )
			throw new IllegalStateException ( "keytool: " + out ) ;
		KeyStore ks = KeyStore.getInstance ( "PKCS12" ) ;
		ks.load ( Files.newInputStream ( file ) , pin.toCharArray () ) ;
		return (KeyStore.PrivateKeyEntry) ks.getEntry ( "key" , new KeyStore.PasswordProtection ( pin.toCharArray () ) ) ;
	}

	/**
	 * Writes the certificate, DER, into a fresh directory for CertStore.Load and returns the directory.
	 */
	public static String storeDir ( Path dir , X509Certificate cert ) throws Exception
	{
		Files.createDirectories ( dir ) ;
		Files.write ( dir.resolve ( "cert.der" ) , cert.getEncoded () ) ;
		return dir.toString () ;
	}

	/**
	 * Returns the certs-only PKCS#7 form of the certificate, base64.
	 */
	public static String certsOnly ( X509Certificate cert ) throws Exception
	{
		return Base64.getEncoder ().encodeToString ( CertificateFactory.getInstance ( "X.509" )
			.generateCertPath ( List.of ( cert ) ).getEncoded ( "PKCS7" ) ) ;
	}
}
