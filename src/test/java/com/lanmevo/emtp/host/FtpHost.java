package com.lanmevo.emtp.host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP server of runs and tests: Apache FtpServer on 127.0.0.1 at a free port, explicit TLS
 * (AUTH TLS, PROT P), one user whose home is target/ftp-home; a download of cut* breaks off halfway.
 * start() sets the system property
 * emtp.ftp.url, through which the engine stand-in names it as the upload directory.
 */
public final class FtpHost {
	public static final String USER = "user";
	public static final String PASSWORD = "pass";
	public static final File HOME = new File("target/ftp-home").getAbsoluteFile();
	private static final File KEYSTORE = new File("target/ftp-keystore.p12").getAbsoluteFile();
	private static final String STORE_PASSWORD = "emtpftp";
	private static FtpServer server;
	private static String url;

	private FtpHost() {
	}

	/**
	 * Starts the server once and returns its URL, ftp://user:pass@127.0.0.1:port/.
	 */
	public static synchronized String start() throws Exception {
		if (server != null) {
			return url;
		}
		HOME.mkdirs();
		if (!KEYSTORE.exists()) {
			// A self-signed key made by the JDK's keytool: the client checks only its dates.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(),
				"-storepass", STORE_PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(KEYSTORE);
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword(STORE_PASSWORD);
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
		listenerFactory.setImplicitSsl(false);
		Listener listener = listenerFactory.createListener();

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(HOME.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener);
		factory.setUserManager(users);
		// A download of a file named cut* breaks off halfway, as when the link drops: half the
		// bytes, then 426.
		factory.setFtplets(new HashMap<>(Collections.<String, Ftplet>singletonMap("cut", new DefaultFtplet() {
			@Override
			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws IOException {
				File file = new File(HOME, request.getArgument());
				if (!file.getName().startsWith("cut")) {
					return FtpletResult.DEFAULT;
				}
				byte[] whole = Files.readAllBytes(file.toPath());
				try {
					session.write(new DefaultFtpReply(150, "Opening data connection."));
					session.getDataConnection().openConnection().transferToClient(session, new ByteArrayInputStream(whole, 0, whole.length / 2));
					session.getDataConnection().closeDataConnection();
					session.write(new DefaultFtpReply(426, "Transfer aborted."));
				} catch (Exception e) {
					throw new IOException(e);
				}
				return FtpletResult.SKIP;
			}
		})));
		server = factory.createServer();
		server.start();
		url = "ftp://" + USER + ":" + PASSWORD + "@127.0.0.1:" + listener.getPort() + "/";
		System.setProperty("emtp.ftp.url", url);
		return url;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
			url = null;
			System.clearProperty("emtp.ftp.url");
		}
	}
}
