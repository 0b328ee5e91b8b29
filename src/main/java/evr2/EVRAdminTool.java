/*
 * Console administration tool. It loads key=value settings from evr.cfg and then custom.cfg in the
 * working directory. It then asks for a server until that name maps to a configured web URL, and
 * loops over a text menu that prints freshly generated fleet ids or ends the process. All state
 * lives in static fields, which getConfig and the server prompt fill before the menu starts;
 * getMOTD builds its request from the chosen URL. Every prompt goes through getUserInput, which
 * reads a single chunk of standard input.
 */
package evr2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class EVRAdminTool {
    /**
     * Holds the settings that are not "System." entries; it is null until getConfig runs, which is
     * how mainMenu knows whether to load it.
     */
    private static Hashtable m_configuration;
    /**
     * Taken verbatim from the config; getMOTD appends "cgi-bin/getmotd.pl" directly, so the value
     * needs its own trailing slash.
     */
    private static String    m_appURL;
    private static String    m_appPath;

    private static void exit() {
        System.out.println();
        System.out.println("GOODBYE");
        System.exit(0);
    }

    private static void generateFleetId() throws Exception {
        boolean successful = false;
        int howMany = 0;

        // Asks again until the reply parses as an int, so "abc" or a blank line just re-prompts.
        // Zero or a negative count is accepted and prints no ids.
        while (!successful) {
            try {
                howMany = Integer.parseInt(getUserInput("HOW MANY?"));
                successful = true;
            } catch (Exception e) {
                successful = false;
            }
        }

        // Each id is the current time in milliseconds followed by a random 0 to 9999 with no zero
        // padding, so the random part adds one to four digits; a time of 1000 and a draw of 42
        // give "100042".
        for (int i = 0; i < howMany; i++)
            System.out.println("" + new Date().getTime() + (int)(Math.random()*10000));

        System.out.println();
        getUserInput("HIT RETURN TO CONTINUE");
        return;
    }

    private static void getConfig() {
        try {
            m_appPath = System.getProperty("user.dir");
            File bigFile = new File(m_appPath + "/" + "evr.cfg");
            m_configuration = new Hashtable();
            try {
                FileReader in = new FileReader(bigFile);
                BufferedReader br = new BufferedReader(in);
                // The current system properties become defaults, so only entries put here are new
                // and everything else still resolves through the old set once this object is
                // installed.
                Properties newProps = new Properties(System.getProperties());
                String line;
                while ((line = br.readLine()) != null) {
                    // Only the first two tokens are used and empty tokens are skipped: "A=b=c"
                    // stores "b", "A==b" stores "b", and "A=" or a blank line has one token and is
                    // skipped.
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
                // Installed only after the whole file reads cleanly; a failure midway keeps the
                // plain entries already stored but drops this file's "System." entries.
                System.setProperties(newProps);
                br.close();
                in.close();
            } catch (Exception ioe) {
                System.err.println("There was an error while trying to read the config file!");
                System.err.println("Attempted File Path: "+bigFile.getPath());
                System.err.println();
                ioe.printStackTrace();
            }

            // Read after evr.cfg, so any key it repeats overwrites the earlier value.
            File customFile = new File(m_appPath + "/" + "custom.cfg");
            try {
                FileReader in = new FileReader(customFile);
                BufferedReader br = new BufferedReader(in);
                // Its defaults are now the properties installed from evr.cfg, so the "System."
                // entries from both files stay visible.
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

        // At most eleven requests are made, for counter values 0 through 10. The loop ends only by
        // break with a non-null line or by returning "ERROR". An empty reply past the limit throws
        // into the catch, which counts again and takes the "ERROR" path.
        while (retrycounter <= MAX_NUM_RETRIES) {
            try {
                URL url = new URL(m_appURL+"cgi-bin/getmotd.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");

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
        return line;
    }

    private static String getUserInput(String prompt) throws Exception {
        // Makes one read of at most 50 bytes, so a longer reply leaves the rest on standard input
        // for the next prompt. trim() strips the line terminator and the zero bytes left in the
        // unused part of the buffer.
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
            System.out.println(e.getMessage());
            System.exit(0);
        }

        return;
    }

    private static void mainMenu() throws Exception {
        String function;
        String server;

        if (m_configuration == null)
            getConfig();

        // Repeats until the name maps to a URL. "dev" is upper-cased to look up EVR_WEB_URL_DEV,
        // and a blank reply uses the DEFAULT entry, or "" (key EVR_WEB_URL_) when DEFAULT is
        // absent.
        while (m_appURL == null) {
            server = getUserInput("SERVER");
            if (server.equals(""))
                server = (String)m_configuration.getOrDefault("DEFAULT", "");
            m_appURL = (String)m_configuration.get("EVR_WEB_URL_"+server.toUpperCase());
        }

        while (true) {
            System.out.println("**********************************************");
            System.out.println("**              EVR ADMIN TOOL              **");
            System.out.println("**                                          **");
            System.out.println("** Available commands                       **");
            System.out.println("**------------------------------------------**");
            System.out.println("** G) generate new fleet id                 **");
            System.out.println("** X) exit tool                             **");
            System.out.println("**                                          **");
            System.out.println("**********************************************");
            function = getUserInput("FUNCTION");

            // Commands match case-insensitively, and any other reply just redraws the menu.
            if (function.equalsIgnoreCase("g"))
                generateFleetId();
            else if (function.equalsIgnoreCase("x"))
                exit();
        }
    }
}
