/*
 * Boots the packaged plugin jar in a fresh in-process server and gives subclasses small helpers.
 * start writes an optionally edited config.yml and loads the jar, run feeds console lines,
 * received and count read back the messages a player got, and rows queries the plugin's database.
 * clearDataFolder runs before each test and stopServer after it, so neither data files nor a
 * running server carry over between tests.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInServer;

/**
 * Loads the packaged plugin jar into the stand-in server, in the working directory that surefire
 * gives the tests (the server folder), and drives it with console lines.
 */
abstract class PluginTestBase {
    /**
     * Resolving the empty path gives the absolute working directory, which is the server folder.
     */
    static final File FOLDER = new File("").getAbsoluteFile();
    static final File DATA = new File(FOLDER, "plugins/qSecuritySystem");
    /**
     * One comma-separated permission string; JOIN_ADMIN appends it to a join line so Admin holds
     * every listed permission.
     */
    static final String STAFF = "qsecurity.staff,qsecurity.ban,qsecurity.mute,qsecurity.kick,qsecurity.unban,"
            + "qsecurity.unmute,qsecurity.history,qsecurity.checkban,qsecurity.checkmute,qsecurity.check,"
            + "qsecurity.spec,qsecurity.vanish,qsecurity.reports,qsecurity.ipban,qsecurity.unipban,qsecurity.reload";
    static final String JOIN_ADMIN = "join Admin 127.0.0.1 " + STAFF;

    StandInServer server;

    @BeforeEach
    void clearDataFolder() throws IOException {
        if (DATA.exists()) {
            try (Stream<Path> paths = Files.walk(DATA.toPath())) {
                // Reverse order puts each file before the directory holding it, so directories are
                // already empty when they are deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A new server with the plugin; each pair of strings is an edit of the jar's config.yml. */
    void start(String... configEdits) throws IOException {
        // With no edits nothing is written, and the plugin finds the data folder as it is.
        if (configEdits.length > 0) {
            String config;
            // The pluginJar system property names the built jar; its config.yml is read so that
            // edits apply to the shipped text.
            try (JarFile jar = new JarFile(System.getProperty("pluginJar"))) {
                config = new String(jar.getInputStream(jar.getJarEntry("config.yml")).readAllBytes(), StandardCharsets.UTF_8);
            }
            DATA.mkdirs();
            Files.writeString(new File(DATA, "config.yml").toPath(), edit(config, configEdits));
        }
        server = new StandInServer(FOLDER);
        server.loadPlugin(new File(System.getProperty("pluginJar")));
    }

    static String edit(String text, String... edits) {
        // Edits come in pairs of old and new text; String.replace changes every occurrence, so
        // edit("a a", "a", "b") gives "b b".
        for (int i = 0; i < edits.length; i += 2) {
            assertTrue(text.contains(edits[i]), edits[i]);
            text = text.replace(edits[i], edits[i + 1]);
        }
        return text;
    }

    void editConfig(String... edits) throws IOException {
        // Edits the file already in the data folder; Files.readString throws if it does not exist
        // yet.
        Path config = new File(DATA, "config.yml").toPath();
        Files.writeString(config, edit(Files.readString(config), edits));
    }

    void run(String... lines) throws Exception {
        for (String line : lines) {
            server.line(line);
        }
    }

    /** What a player (or CONSOLE) received, one message a line, colour codes left out. */
    String received(String name) {
        List<String> messages = name.equals("CONSOLE")
                ? server.getConsole().getReceived()
                : server.player(name).getReceived();
        // The regex drops the section sign and the one code character after it, so "§aAdmin"
        // becomes "Admin".
        return String.join("\n", messages).replaceAll("\u00a7[0-9a-fk-or]", "");
    }

    int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so count("xAx", "x") splits into "", "A", ""
        // and returns 2; Pattern.quote makes part match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The rows of a query on the plugin's SQLite file, columns joined by |. */
    List<String> rows(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(DATA, "data.db"))) {
            return rows(connection, sql);
        }
    }

    static List<String> rows(Connection connection, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    // Columns are 1-based, and String.valueOf turns a SQL NULL into the text
                    // "null".
                    columns.add(String.valueOf(result.getObject(i)));
                }
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }
}
