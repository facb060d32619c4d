package com.fenmedor.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * Job 26: NativeSigner signs with a PKCS#12 file and its PIN; NativeCrypto verifies the result.
 */
class NativeSignerTest
{
	static final Path DIR = Path.of ( "target" , "nativesigner" ) ;

	@Test
	void signsAndVerifies ( ) throws Exception
	{
		Path p12 = DIR.resolve ( "signer.p12" ) ;
		X509Certificate cert = (X509Certificate) TestKeys.p12 ( p12 , "pin1234" , "CN=P12 Signer" ).getCertificate () ;
		CertStore store = new CertStore () ;
		store.Load ( TestKeys.storeDir ( DIR.resolve ( "certs" ) , cert ) , null ) ;
		byte[] data = "job 26: data to sign, and more".getBytes ( StandardCharsets.UTF_8 ) ;
		for ( String hash : new String[] { "SHA256" , "SHA1" } )
		{
			NativeSigner ns = new NativeSigner () ;
			String sig = ns.Sign ( p12.toString () , "pin1234" , hash , data , 14 ) ;
			assertEquals ( 0 , ns.GetErrorCode () ) ;
			NativeCrypto nc = new NativeCrypto () ;
			assertEquals ( 0 , nc.VerifySignature ( 1 , sig , "job 26: data t" , store , "P12 Signer" , null ) , hash ) ;
			MessageDigest md = MessageDigest.getInstance ( hash.equals ( "SHA1" ) ? "SHA-1" : "SHA-256" ) ;
			assertEquals ( HexFormat.of ().withUpperCase ().formatHex ( md.digest ( "job 26: data t".getBytes () ) ) , nc.GetDigest () ) ;
		}
		store.Release () ;

		NativeSigner ns = new NativeSigner () ;
		assertNull ( ns.Sign ( p12.toString () , "wrong" , "SHA256" , data , data.length ) ) ;
		assertNotEquals ( 0 , ns.GetErrorCode () ) ;
	}
}
