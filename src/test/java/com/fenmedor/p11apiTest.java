package com.fenmedor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenmedor.crypto.CertStore;
import com.fenmedor.crypto.NativeCrypto;
import com.fenmedor.crypto.TestKeys;

/**
 * Job 27: p11api against the libJavaP11Api stand-in and a SoftHSM2 token made under target/.
 * Surefire sets SOFTHSM2_CONF to target/softhsm/softhsm2.conf, which this test writes.
 */
class p11apiTest
{
	static final String PIN = "1234" ;
	static final byte[] DATA = "job 27: data to sign".getBytes ( StandardCharsets.UTF_8 ) ;
	static X509Certificate cert ;
	static Path dir ;

	@BeforeAll
	static void makeToken ( ) throws Exception
	{
		String conf = System.getenv ( "SOFTHSM2_CONF" ) ;
		dir = Path.of ( conf == null ? "target/softhsm/softhsm2.conf" : conf ).toAbsolutePath ().getParent () ;
		if ( Files.exists ( dir ) )
			try ( Stream<Path> s = Files.walk ( dir ) ) { s.sorted ( Comparator.reverseOrder () ).forEach ( p -> p.toFile ().delete () ) ; }
		Files.createDirectories ( dir.resolve ( "tokens" ) ) ;
		Files.writeString ( dir.resolve ( "softhsm2.conf" ) , "directories.tokendir = " + dir.resolve ( "tokens" )
			+ "\nobjectstore.backend = file\nlog.level = ERROR\n" ) ;
		KeyStore.PrivateKeyEntry key = TestKeys.p12 ( dir.resolve ( "key.p12" ) , "secret" , "CN=Token Key" ) ;
		cert = (X509Certificate) key.getCertificate () ;
		Files.writeString ( dir.resolve ( "key.pem" ) , "-----BEGIN PRIVATE KEY-----\n"
			+ Base64.getMimeEncoder ().encodeToString ( key.getPrivateKey ().getEncoded () ) + "\n-----END PRIVATE KEY-----\n" ) ;
		run ( "--init-token" , "--free" , "--label" , "fenmedor" , "--pin" , PIN , "--so-pin" , "5678" ) ;
		run ( "--import" , dir.resolve ( "key.pem" ).toString () , "--token" , "fenmedor" , "--label" , "signkey" , "--id" , "01" , "--pin" , PIN ) ;
	}

	static void run ( String... args ) throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder ( "softhsm2-util" ) ;
		pb.command ().addAll ( java.util.List.of ( args ) ) ;
		pb.environment ().put ( "SOFTHSM2_CONF" , dir.resolve ( "softhsm2.conf" ).toString () ) ;
		Process p = pb.redirectErrorStream ( true ).start () ;
		String out = new String ( p.getInputStream ().readAllBytes () ) ;
		assertEquals ( 0 , p.waitFor () , out ) ;
	}

	@Test
	void signsChangesPinAndLogsOut ( ) throws Exception
	{
		p11api api = new p11api () ;
		assertEquals ( 0 , api.SessionInit () ) ;
		assertEquals ( 0 , api.Login ( PIN ) ) ;
		String p1 = api.Sign ( "signkey" , "SHA256" , DATA , DATA.length ) ;
		assertEquals ( 0 , api.GetErrorCode () ) ;
		Signature v = Signature.getInstance ( "SHA256withRSA" ) ;
		v.initVerify ( cert.getPublicKey () ) ;
		v.update ( DATA ) ;
		assertTrue ( v.verify ( Base64.getDecoder ().decode ( p1 ) ) ) ;

		// A second instance while the first lives does not initialize again.
		p11api second = new p11api () ;
		assertEquals ( 0 , second.SessionInit () ) ;
		assertNull ( second.Sign ( "no such key" , "SHA256" , DATA , DATA.length ) ) ;
		assertNotEquals ( 0 , second.GetErrorCode () ) ;
		assertEquals ( 0 , second.SessionFinal () ) ;

		assertEquals ( 0 , api.ChangePin ( PIN , "4321" ) ) ;
		assertEquals ( 0 , api.Logout () ) ;
		assertNotEquals ( 0 , api.Login ( PIN ) ) ;
		assertNotEquals ( 0 , api.GetErrorCode () ) ;
		assertEquals ( 0 , api.Login ( "4321" ) ) ;
		assertEquals ( 0 , api.ChangePin ( "4321" , PIN ) ) ;
		assertEquals ( 0 , api.Logout () ) ;
		assertEquals ( 0 , api.SessionFinal () ) ;
	}

	/** An instance whose p11_init failed is not counted, so the next one initializes again. */
	@Test
	void failedInitIsNotCounted ( ) throws Exception
	{
		Path conf = dir.resolve ( "softhsm2.conf" ) , aside = dir.resolve ( "aside.conf" ) ;
		Files.move ( conf , aside ) ;
		try {
			for ( int i = 0 ; i < 2 ; i++ ) {
				// Earlier instances, and the failed one, are finalized first.
				for ( int j = 0 ; j < 5 ; j++ ) { System.gc () ; System.runFinalization () ; }
				assertThrows ( RuntimeException.class , p11api::new ) ;
			}
		} finally {
			Files.move ( aside , conf ) ;
		}
	}

	@Test
	void tokenSignatureVerifiesThroughNativeCrypto ( ) throws Exception
	{
		p11api api = new p11api () ;
		assertEquals ( 0 , api.SessionInit () ) ;
		assertEquals ( 0 , api.Login ( PIN ) ) ;
		String p1 = api.Sign ( "signkey" , "SHA1" , DATA , DATA.length ) ;
		assertEquals ( 0 , api.Logout () ) ;
		assertEquals ( 0 , api.SessionFinal () ) ;

		CertStore store = new CertStore () ;
		store.Load ( TestKeys.storeDir ( dir.resolve ( "certs" ) , cert ) , null ) ;
		String data = new String ( DATA , StandardCharsets.UTF_8 ) ;
		assertEquals ( 0 , new NativeCrypto ().VerifyDigest ( 1 , p1 , TestKeys.certsOnly ( cert ) , data , store , "Token Key" , null ) ) ;
		store.Release () ;
	}
}
