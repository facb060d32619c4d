package com.fenmedor.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 25: NativeCrypto and CertStore against the libnativecrypto stand-in.
 */
class NativeCryptoTest
{
	static final Path DIR = Path.of ( "target" , "nativecrypto" ) ;
	static final String DATA = "job 25: data to sign" ;
	static KeyStore.PrivateKeyEntry key ;
	static X509Certificate cert ;
	static String certs ;
	static CertStore store = new CertStore () ;

	@BeforeAll
	static void setUp ( ) throws Exception
	{
		key = TestKeys.p12 ( DIR.resolve ( "signer.p12" ) , "secret" , "CN=Crypto Signer,O=Fenmedor" ) ;
		cert = (X509Certificate) key.getCertificate () ;
		certs = TestKeys.storeDir ( DIR.resolve ( "certs" ) , cert ) ;
		store.Load ( certs , null ) ;
	}

	@AfterAll
	static void tearDown ( )
	{
		store.Release () ;
	}

	@Test
	void verifiesDetachedSignature ( ) throws Exception
	{
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator () ;
		gen.addSignerInfoGenerator ( new JcaSimpleSignerInfoGeneratorBuilder ().build ( "SHA256withRSA" , key.getPrivateKey () , cert ) ) ;
		gen.addCertificate ( new JcaX509CertificateHolder ( cert ) ) ;
		byte[] data = DATA.getBytes ( StandardCharsets.UTF_8 ) ;
		String sig = Base64.getEncoder ().encodeToString ( gen.generate ( new CMSProcessableByteArray ( data ) , false ).getEncoded () ) ;

		NativeCrypto nc = new NativeCrypto () ;
		assertEquals ( 0 , nc.VerifySignature ( 1 , sig , DATA , store , "" , null ) ) ;
		assertEquals ( HexFormat.of ().withUpperCase ().formatHex ( MessageDigest.getInstance ( "SHA-256" ).digest ( data ) ) , nc.GetDigest () ) ;
		assertEquals ( cert.getSerialNumber () , new BigInteger ( nc.GetSerialNumber () , 16 ) ) ;
		assertEquals ( cert.getIssuerX500Principal ().getName () , nc.GetIssuerBlob () ) ;
		assertEquals ( 0 , nc.VerifySignature ( 1 , sig , DATA , store , "Crypto Signer" , new Date () ) ) ;
		// Before the certificate's validity, the chain check fails.
		assertNotEquals ( 0 , nc.VerifySignature ( 1 , sig , DATA , store , "" , new Date ( 1000000000000L ) ) ) ;
		assertNotEquals ( 0 , nc.VerifySignature ( 1 , sig , DATA , store , "CN=Someone Else" , null ) ) ;
		assertNotEquals ( 0 , nc.VerifySignature ( 0 , sig , DATA + "!" , store , "" , null ) ) ;
		assertEquals ( nc.GetErrorCode () , nc.VerifySignature ( 0 , sig , DATA + "!" , store , "" , null ) ) ;
	}

	@Test
	void verifiesComposedDigest ( ) throws Exception
	{
		for ( String alg : new String[] { "SHA256withRSA" , "SHA1withRSA" } )
		{
			Signature s = Signature.getInstance ( alg ) ;
			s.initSign ( key.getPrivateKey () ) ;
			s.update ( DATA.getBytes ( StandardCharsets.UTF_8 ) ) ;
			String p1 = Base64.getEncoder ().encodeToString ( s.sign () ) ;
			NativeCrypto nc = new NativeCrypto () ;
			assertEquals ( 0 , nc.VerifyDigest ( 1 , p1 , TestKeys.certsOnly ( cert ) , DATA , store , "Crypto Signer" , null ) , alg ) ;
			assertNotEquals ( 0 , nc.VerifyDigest ( 1 , p1 , TestKeys.certsOnly ( cert ) , DATA + "!" , store , "" , null ) , alg ) ;
		}
	}

	@Test
	void composeErrorIsReturnedWithoutVerifying ( ) throws Exception
	{
		NativeCrypto nc = new NativeCrypto () ;
		int rc = nc.VerifyDigest ( 1 , "AAAA" , TestKeys.certsOnly ( cert ) , DATA , store , "" , null ) ;
		assertNotEquals ( 0 , rc ) ;
		assertEquals ( nc.GetErrorCode () , rc ) ;
		assertNull ( nc.GetDigest () ) ;
	}

	@Test
	void loadFailureThrowsAndReleaseTwiceIsHarmless ( ) throws Exception
	{
		assertThrows ( Exception.class , ( ) -> new CertStore ().Load ( DIR.resolve ( "missing" ).toString () , null ) ) ;
		CertStore other = new CertStore () ;
		other.Load ( certs , "" ) ;
		other.Release () ;
		other.Release () ;
		Signature s = Signature.getInstance ( "SHA256withRSA" ) ;
		s.initSign ( key.getPrivateKey () ) ;
		s.update ( DATA.getBytes ( StandardCharsets.UTF_8 ) ) ;
		String p1 = Base64.getEncoder ().encodeToString ( s.sign () ) ;
		// The released store no longer verifies; the other one still does.
		assertNotEquals ( 0 , new NativeCrypto ().VerifyDigest ( 1 , p1 , TestKeys.certsOnly ( cert ) , DATA , other , "" , null ) ) ;
		assertEquals ( 0 , new NativeCrypto ().VerifyDigest ( 1 , p1 , TestKeys.certsOnly ( cert ) , DATA , store , "" , null ) ) ;
	}
}
