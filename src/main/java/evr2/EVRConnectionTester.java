/*
 * Checks that a configured server answers. It loads settings from evr.cfg and then custom.cfg in
 * the working directory, and prompts for a server until its name maps to a web URL. It then
 * requests the message of the day from that URL once, prints it and returns from main. The working
 * directory, the configuration and the chosen URL are static fields, filled in that order before
 * getMOTD reads the URL.
 */
package evr2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class EVRConnectionTester {
    /**
     * Holds the plain settings from the config files, not the "System." ones; it stays null until
     * getConfig runs.
     */
    private static Hashtable m_configuration;
    /**
     * The server base URL copied from config; it is joined to "cgi-bin/getmotd.pl" with no
     * separator added.
     */
    private static String    m_appURL;
    private static String    m_appPath;

    private static void exit() {
        System.out.println();
        System.out.println("GOODBYE");
        System.exit(0);
    }

    private static void getConfig() {
        try {
            // Both config files are resolved against the working directory, not the location of
            // the program.
            m_appPath = System.getProperty("user.dir");
            File bigFile = new File(m_appPath + "/" + "evr.cfg");
            m_configuration = new Hashtable();
            try {
                FileReader in = new FileReader(bigFile);
                BufferedReader br = new BufferedReader(in);
                Properties newProps = new Properties(System.getProperties());
                String line;
                while ((line = br.readLine()) != null) {
                    // With "=" as the only delimiter, the key is the text before the first "=" and
                    // the value runs only to the next one. Lines with no value are ignored.
                    StringTokenizer st = new StringTokenizer(line, "=");
                    if (st.countTokens() < 2) continue;
                    String parameter = st.nextToken();
                    String value = st.nextToken();
                    // entries prefixed with "System." become JVM system properties
                    if (parameter.startsWith("System.")) {
                        String systemParameter = parameter.substring("System.".length());
                        newProps.put(systemParameter, value);
                    } else {
                        m_configuration.put(parameter, value);
                    }
                }
                // Replaces the JVM's system properties with the new set; earlier values remain
                // reachable as its defaults.
                System.setProperties(newProps);
                br.close();
                in.close();
            } catch (Exception ioe) {
                System.err.println("There was an error while trying to read the config file!");
                System.err.println("Attempted File Path: "+bigFile.getPath());
                System.err.println();
                ioe.printStackTrace();
            }

            // Its keys are stored second, so they override the same keys from evr.cfg.
            File customFile = new File(m_appPath + "/" + "custom.cfg");
            try {
                FileReader in = new FileReader(customFile);
                BufferedReader br = new BufferedReader(in);
                Properties newProps = new Properties(System.getProperties());
                String line;
                while ((line = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line, "=");
                    if (st.countTokens() < 2) continue;
                    String parameter = st.nextToken();
                    String value = st.nextToken();
                    if (parameter.startsWith("System.")) {
                        String systemParameter = parameter.substring("System.".length());
                        newProps.put(systemParameter, value);
                    } else {
                        m_configuration.put(parameter, value);
                    }
                }
                System.setProperties(newProps);
                br.close();
                in.close();
            } catch (Exception ioe) { System.out.println("No custom config file found..."); }
        } catch (Exception e) { System.out.println("INIT ERROR:  Icons table could not be populated.  contact admin@mail.example"); }
    }

    private static String getMOTD() {
        int MAX_NUM_RETRIES = 10;
        int retrycounter = 0;
        String line = null;

        // Counts both empty replies and failed requests, and eleven unsuccessful attempts yield
        // "ERROR". For example, 10 failures followed by a reply of "hello" return "hello", because
        // the counter is then 10 and still passes the test.
        while (retrycounter <= MAX_NUM_RETRIES) {
            try {
                URL url = new URL(m_appURL+"cgi-bin/getmotd.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");

                // Throws on connection or HTTP errors, which the catch below counts as a failed
                // attempt.
                BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

                if ((line = bsr.readLine()) != null) {
                    bsr.close();
                    urlConn.disconnect();
                    urlConn = null;
                    url = null;
                    break;
                }
                bsr.close();
                urlConn.disconnect();
                urlConn = null;
                url = null;
                // On the eleventh empty reply the counter reaches 11, and the exception thrown
                // next is caught below, where the counter rises to 12 and "ERROR" is returned.
                retrycounter++;
                if (retrycounter > MAX_NUM_RETRIES)
                    throw new Exception("EXCEEDED MAX RETRY: on message of the day retrieval");
                else
                    System.out.println("retry...");
            } catch (Exception e) {
                retrycounter++;
                if (retrycounter > MAX_NUM_RETRIES) {
                    System.out.println("Couldnt get MOTD");
                    return "ERROR";
                } else
                    System.out.println("retry...");
            }
        }
        // Reached only through the break, so the value here is the non-null first line of a reply.
        return line;
    }

    private static String getUserInput(String prompt) throws Exception {
        // Reads one chunk of up to 50 bytes and decodes it with the default charset. trim()
        // removes the newline and the unfilled zero bytes.
        byte[] input = new byte[50];

        System.out.println();
        if (prompt == null)
            prompt = "";
        System.out.print(prompt+">");
        System.in.read(input);

        return new String(input).trim();
    }

    public static void main(String[] args) {
        try {
            mainMenu();
        } catch (Exception e) {
            // Any exception from the prompt loop, such as a failed console read, prints its
            // message and exits with status 0.
            System.out.println(e.getMessage());
            System.exit(0);
        }

        return;
    }

    private static void mainMenu() throws Exception {
        String server;

        if (m_configuration == null)
            getConfig();

        // Blank input falls back to the DEFAULT entry. Names are upper-cased, so "qa" looks up
        // EVR_WEB_URL_QA.
        while (m_appURL == null) {
            server = getUserInput("SERVER");
            if (server.equals(""))
                server = (String)m_configuration.getOrDefault("DEFAULT", "");
            m_appURL = (String)m_configuration.get("EVR_WEB_URL_"+server.toUpperCase());
        }

        // Prints "ERROR" here when every attempt failed.
        String msg = getMOTD();
        System.out.println("Message of the day = "+msg);
    }

}
