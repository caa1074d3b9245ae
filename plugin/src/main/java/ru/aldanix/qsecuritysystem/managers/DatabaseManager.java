/*
 * Stores the plugin's moderation data (punishments, logins by IP, IP bans, player checks and
 * reports) through one JDBC connection to SQLite or MySQL, chosen by database.type in the config.
 * initialize opens the connection and creates the five tables, and on SQLite also converts
 * timestamps stored as text. It must run before any other method. Every statement runs inside
 * synchronized(dbLock) on the shared connection. Writes other than closeReport are queued on
 * Bukkit's async scheduler and return at once, while lookups and closeReport block the calling
 * thread. Times are stored as epoch milliseconds, and a stored punishment duration of 0 means
 * permanent while any other value is turned into an expiry through DurationUtil.
 */
package ru.aldanix.qsecuritysystem.managers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class DatabaseManager {
    
    private final QSecuritySystem plugin;
    /**
     * The single connection that every query uses. It stays null if the first connect fails, or if
     * database.type is neither sqlite nor mysql. Only the table creation, migration, getConnection
     * and close check it for null; the query methods call prepareStatement on it directly.
     */
    private Connection connection;
    /**
     * JDBC URL built by the most recent initializeSQLite or initializeMySQL call. It is read only
     * when that call passes it to DriverManager.
     */
    private String databaseUrl;
    /**
     * Picks the SQL dialect: initialize, getConnection and saveIPBan branch on it, ignoring case.
     * It holds sqlite until initialize overwrites it with database.type.
     */
    private String dbType = "sqlite";
    /**
     * Monitor held around every statement on connection, so a scheduler task and the main thread
     * never run statements on it at the same time. Java monitors are re-entrant, so getConnection
     * can call the createTables methods while holding it and they can lock it again.
     */
    private final Object dbLock = new Object();
    
    /**
     * Only stores the plugin; no connection exists until initialize runs.
     */
    public DatabaseManager(QSecuritySystem plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Must run before any other method, because those use the connection field directly. A
     * database.type other than sqlite or mysql (case ignored) matches neither branch and opens
     * nothing.
     */
    public void initialize() {
        dbType = plugin.getConfigManager().getConfig().getString("database.type", "sqlite");
        
        if (dbType.equalsIgnoreCase("sqlite")) {
            // The order matters here: connect, then create the tables, then migrate. The
            // migration's UPDATE statements name the tables that the step before makes.
            initializeSQLite();
            createTablesSQLite();
            migrateTimestampsSQLite();
        } else if (dbType.equalsIgnoreCase("mysql")) {
            // MySQL gets no timestamp migration; its tables declare the time columns as BIGINT
            // from the start.
            initializeMySQL();
            createTablesMySQL();
        }
    }
    
    /**
     * Opens a file database at database.sqlite.path. A relative path resolves against the server
     * process's working directory, as java.io.File does.
     */
    private void initializeSQLite() {
        try {
            String path = plugin.getConfigManager().getConfig().getString("database.sqlite.path", "plugins/qSecuritySystem/data.db");
            File dbFile = new File(path);
            File dataFolder = dbFile.getParentFile();
            // getParentFile is null for a bare file name, which then sits in the working
            // directory. mkdirs creates every missing directory along the path.
            if (dataFolder != null && !dataFolder.exists()) {
                dataFolder.mkdirs();
            }
            
            databaseUrl = "jdbc:sqlite:" + dbFile.getPath();
            // Loads the SQLite JDBC driver class so that DriverManager can serve the jdbc:sqlite:
            // URL.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection(databaseUrl);
            
            plugin.getLogger().info("SQLite database connected!");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to connect to SQLite database!");
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a MySQL URL from the host, port, database and use-ssl keys, each with a default. The
     * user and password are passed to getConnection separately and never enter the URL.
     */
    private void initializeMySQL() {
        try {
            String host = plugin.getConfigManager().getConfig().getString("database.mysql.host", "localhost");
            int port = plugin.getConfigManager().getConfig().getInt("database.mysql.port", 3306);
            String database = plugin.getConfigManager().getConfig().getString("database.mysql.database", "qsecurity");
            String user = plugin.getConfigManager().getConfig().getString("database.mysql.user", "root");
            String password = plugin.getConfigManager().getConfig().getString("database.mysql.password", "");
            boolean useSSL = plugin.getConfigManager().getConfig().getBoolean("database.mysql.use-ssl", false);
            
            databaseUrl = "jdbc:mysql://" + host + ":" + port + "/" + database + 
                         "?useSSL=" + useSSL + "&autoReconnect=true&useUnicode=true&characterEncoding=UTF-8";
            
            // Loads the MySQL Connector/J driver class so that DriverManager can serve the
            // jdbc:mysql: URL.
            Class.forName("com.mysql.cj.jdbc.Driver");
            connection = DriverManager.getConnection(databaseUrl, user, password);
            
            plugin.getLogger().info("MySQL database connected!");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to connect to MySQL database!");
            e.printStackTrace();
        }
    }
    
    /**
     * Each statement uses IF NOT EXISTS, so it does nothing for a table already present. This
     * makes it harmless on every start and reconnect, but it never alters an existing table whose
     * columns differ.
     */
    private void createTablesSQLite() {
        // Skips the tables when connecting failed, as migrateTimestampsSQLite does, so the
        // failure stays a logged error and not a NullPointerException.
        if (connection == null) return;

        synchronized (dbLock) {
            try {
                Statement stmt = connection.createStatement();
                
                // duration_days receives whatever savePunishment is given, and the readers below
                // call that value durationSeconds. silent is written through setBoolean, which
                // SQLite stores as 1 or 0.
                stmt.execute("CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY AUTOINCREMENT, player_uuid TEXT NOT NULL, player_name TEXT NOT NULL, type TEXT NOT NULL, duration_days INTEGER, reason TEXT, silent INTEGER DEFAULT 0, moderator TEXT, issued_at INTEGER)");
                stmt.execute("CREATE TABLE IF NOT EXISTS player_ips (id INTEGER PRIMARY KEY AUTOINCREMENT, player_uuid TEXT NOT NULL, player_name TEXT NOT NULL, ip_address TEXT NOT NULL, last_login INTEGER)");
                // UNIQUE on ip_address allows only one ban row per address, and saveIPBan's
                // upserts depend on that constraint.
                stmt.execute("CREATE TABLE IF NOT EXISTS ip_bans (id INTEGER PRIMARY KEY AUTOINCREMENT, ip_address TEXT NOT NULL UNIQUE, reason TEXT, moderator TEXT, duration_days INTEGER DEFAULT 0, issued_at INTEGER)");
                stmt.execute("CREATE TABLE IF NOT EXISTS player_checks (id INTEGER PRIMARY KEY AUTOINCREMENT, player_uuid TEXT NOT NULL, player_name TEXT NOT NULL, moderator TEXT, started_at INTEGER, status TEXT DEFAULT 'active')");
                stmt.execute("CREATE TABLE IF NOT EXISTS reports (id INTEGER PRIMARY KEY AUTOINCREMENT, reported_uuid TEXT NOT NULL, reported_name TEXT NOT NULL, reporter_name TEXT NOT NULL, reason TEXT NOT NULL, description TEXT, created_at INTEGER, status TEXT DEFAULT 'open')");
                
                stmt.close();
                plugin.getLogger().info("SQLite database tables created/verified!");
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to create SQLite database tables!");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Creates the same five tables with MySQL types. Names are VARCHAR(16) and report reasons
     * VARCHAR(100); values longer than that are rejected or cut off, depending on the server's SQL
     * mode.
     */
    private void createTablesMySQL() {
        if (connection == null) return;

        synchronized (dbLock) {
            try {
                Statement stmt = connection.createStatement();
                
                // MySQL's BOOLEAN is a TINYINT(1), so silent reads back through getBoolean the
                // same way as SQLite's 0 or 1.
                stmt.execute("CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY AUTO_INCREMENT, player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16) NOT NULL, type VARCHAR(20) NOT NULL, duration_days INTEGER, reason VARCHAR(255), silent BOOLEAN DEFAULT FALSE, moderator VARCHAR(255), issued_at BIGINT)");
                stmt.execute("CREATE TABLE IF NOT EXISTS player_ips (id INTEGER PRIMARY KEY AUTO_INCREMENT, player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16) NOT NULL, ip_address VARCHAR(45) NOT NULL, last_login BIGINT)");
                stmt.execute("CREATE TABLE IF NOT EXISTS ip_bans (id INTEGER PRIMARY KEY AUTO_INCREMENT, ip_address VARCHAR(45) NOT NULL UNIQUE, reason VARCHAR(255), moderator VARCHAR(255), duration_days INTEGER DEFAULT 0, issued_at BIGINT)");
                stmt.execute("CREATE TABLE IF NOT EXISTS player_checks (id INTEGER PRIMARY KEY AUTO_INCREMENT, player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16) NOT NULL, moderator VARCHAR(255), started_at BIGINT, status VARCHAR(20) DEFAULT 'active')");
                stmt.execute("CREATE TABLE IF NOT EXISTS reports (id INTEGER PRIMARY KEY AUTO_INCREMENT, reported_uuid VARCHAR(36) NOT NULL, reported_name VARCHAR(16) NOT NULL, reporter_name VARCHAR(16) NOT NULL, reason VARCHAR(100) NOT NULL, description VARCHAR(500), created_at BIGINT, status VARCHAR(20) DEFAULT 'open')");
                
                stmt.close();
                plugin.getLogger().info("MySQL database tables created/verified!");
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to create MySQL database tables!");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Runs on every SQLite start, not just once. After the first conversion the WHERE clauses
     * match nothing, so the later runs cost only the table scans.
     */
    private void migrateTimestampsSQLite() {
        if (connection == null) return;
        
        synchronized (dbLock) {
            try (Statement stmt = connection.createStatement()) {
                // Converts timestamps still stored as text into epoch milliseconds.
                // Converted rows are no longer of type 'text', so later runs skip them.
                stmt.executeUpdate("UPDATE punishments SET issued_at = CAST(strftime('%s', issued_at) AS INTEGER) * 1000 WHERE typeof(issued_at) = 'text' AND issued_at NOT LIKE '0%';");
                stmt.executeUpdate("UPDATE player_ips SET last_login = CAST(strftime('%s', last_login) AS INTEGER) * 1000 WHERE typeof(last_login) = 'text' AND last_login NOT LIKE '0%';");
                stmt.executeUpdate("UPDATE ip_bans SET issued_at = CAST(strftime('%s', issued_at) AS INTEGER) * 1000 WHERE typeof(issued_at) = 'text' AND issued_at NOT LIKE '0%';");
                stmt.executeUpdate("UPDATE player_checks SET started_at = CAST(strftime('%s', started_at) AS INTEGER) * 1000 WHERE typeof(started_at) = 'text' AND started_at NOT LIKE '0%';");
                stmt.executeUpdate("UPDATE reports SET created_at = CAST(strftime('%s', created_at) AS INTEGER) * 1000 WHERE typeof(created_at) = 'text' AND created_at NOT LIKE '0%';");
                
                plugin.getLogger().info("SQLite timestamp migration check completed.");
            } catch (SQLException e) {
                // A failure only warns, so startup goes on with whatever rows did not get
                // converted.
                plugin.getLogger().warning("Failed during SQLite timestamp migration check.");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reconnects on demand when the field is null or closed, then returns it. The result can still
     * be null if reconnecting failed. The other methods of this class read the field directly and
     * do not pass through here.
     */
    public Connection getConnection() {
        synchronized (dbLock) {
            try {
                if (connection == null || connection.isClosed()) {
                    // Any type other than sqlite reconnects through the MySQL path. No timestamp
                    // migration runs on reconnect.
                    if (dbType.equalsIgnoreCase("sqlite")) {
                        initializeSQLite();
                        createTablesSQLite();
                    } else {
                        initializeMySQL();
                        createTablesMySQL();
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to reconnect to database!");
            }
            return connection;
        }
    }
    
    /**
     * A null or already closed connection is skipped, so calling this twice only logs once. Taking
     * dbLock makes it wait for a statement already running on another thread.
     */
    public void close() {
        synchronized (dbLock) {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                    plugin.getLogger().info("Database connection closed!");
                }
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to close database connection!");
            }
        }
    }
    
    /**
     * durationSeconds 0 means permanent, as getActiveBan and getActiveMute read it. issued_at is
     * taken when the async task runs, not when this method is called. type must match the exact
     * strings that the readers query for, such as 'BAN' or 'MUTE'.
     */
    public void savePunishment(String playerUUID, String playerName, String type, 
                               int durationSeconds, String reason, boolean silent, String moderator) {
        // The method returns before the row exists. A lookup such as getActiveBan on the main
        // thread right afterwards may run before this task and miss the new punishment.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql = "INSERT INTO punishments (player_uuid, player_name, type, duration_days, reason, silent, moderator, issued_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    
                    stmt.setString(1, playerUUID);
                    stmt.setString(2, playerName);
                    stmt.setString(3, type);
                    // durationSeconds is stored unchanged in duration_days; no conversion to days
                    // takes place.
                    stmt.setInt(4, durationSeconds);
                    stmt.setString(5, reason);
                    stmt.setBoolean(6, silent);
                    stmt.setString(7, moderator);
                    stmt.setLong(8, System.currentTimeMillis());
                    
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to save punishment!");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Inserts a new row on every call and never updates one, so player_ips becomes a login log.
     * getLastPlayerIP and getAccountsByIP select from it by last_login.
     */
    public void savePlayerIP(String playerUUID, String playerName, String ipAddress) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql = "INSERT INTO player_ips (player_uuid, player_name, ip_address, last_login) VALUES (?, ?, ?, ?)";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    
                    stmt.setString(1, playerUUID);
                    stmt.setString(2, playerName);
                    stmt.setString(3, ipAddress);
                    stmt.setLong(4, System.currentTimeMillis());
                    
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to save player IP!");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Returns every punishment row for the exact name, newest first, including expired and
     * permanent ones. Whether letter case matters depends on the database's collation. On an SQL
     * error the rows read so far are returned; the list is never null.
     */
    public List<Map<String, Object>> getPunishmentHistory(String playerName) {
        List<Map<String, Object>> history = new ArrayList<>();
        
        synchronized (dbLock) {
            try {
                String sql = "SELECT * FROM punishments WHERE player_name = ? ORDER BY issued_at DESC";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, playerName);
                
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    Map<String, Object> punishment = new HashMap<>();
                    punishment.put("type", rs.getString("type"));
                    // duration carries the raw duration_days value and issued_at the epoch
                    // milliseconds. getInt and getLong give 0 for SQL NULL.
                    punishment.put("duration", rs.getInt("duration_days"));
                    punishment.put("reason", rs.getString("reason"));
                    punishment.put("silent", rs.getBoolean("silent"));
                    punishment.put("moderator", rs.getString("moderator"));
                    punishment.put("issued_at", rs.getLong("issued_at"));
                    history.add(punishment);
                }
                
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get punishment history!");
                e.printStackTrace();
            }
        }
        
        return history;
    }
    
    /**
     * Returns each name at most once, most recently seen first. An empty list means either no
     * match or a failed query.
     */
    public List<String> getAccountsByIP(String ipAddress) {
        List<String> accounts = new ArrayList<>();
        
        synchronized (dbLock) {
            try {
                // One name per account, ordered by its newest login; grouping with MAX keeps the
                // ORDER BY valid on MySQL, which refuses DISTINCT with an unselected sort column.
                String sql = "SELECT player_name FROM player_ips WHERE ip_address = ? GROUP BY player_name ORDER BY MAX(last_login) DESC";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, ipAddress);
                
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    accounts.add(rs.getString("player_name"));
                }
                
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get accounts by IP!");
                e.printStackTrace();
            }
        }
        
        return accounts;
    }
    
    /**
     * Queues a row with status 'active'. Nothing prevents a second active row for the same player;
     * endCheck later completes all of them in one update.
     */
    public void startCheck(String playerUUID, String playerName, String moderator) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql = "INSERT INTO player_checks (player_uuid, player_name, moderator, started_at, status) VALUES (?, ?, ?, ?, 'active')";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    
                    stmt.setString(1, playerUUID);
                    stmt.setString(2, playerName);
                    stmt.setString(3, moderator);
                    stmt.setLong(4, System.currentTimeMillis());
                    
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to start check!");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Marks every active check row for the name as completed. The rows stay in the table as
     * history.
     */
    public void endCheck(String playerName) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql = "UPDATE player_checks SET status = 'completed' WHERE player_name = ? AND status = 'active'";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    stmt.setString(1, playerName);
                    
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to end check!");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * True when at least one active check row exists for the name. startCheck and endCheck are
     * queued asynchronously, so a call made right after either one may still see the earlier
     * state. An error or an empty result reads as false.
     */
    public boolean isPlayerChecking(String playerName) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT COUNT(*) as count FROM player_checks WHERE player_name = ? AND status = 'active'";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, playerName);
                
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    int count = rs.getInt("count");
                    rs.close();
                    stmt.close();
                    return count > 0;
                }
                
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to check if player is being checked!");
                e.printStackTrace();
            }
            
            return false;
        }
    }
    
    /**
     * Same lookup as getLastPlayerIP, under a second name.
     */
    public String getIPByPlayer(String playerName) {
        return getLastPlayerIP(playerName);
    }
    
    /**
     * Returns the IP of the newest row by last_login. It returns null both when the name was never
     * recorded and when the query fails, so callers cannot tell those apart.
     */
    public String getLastPlayerIP(String playerName) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT ip_address FROM player_ips WHERE player_name = ? ORDER BY last_login DESC LIMIT 1";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, playerName);
                
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    String ip = rs.getString("ip_address");
                    rs.close();
                    stmt.close();
                    return ip;
                }
                
                rs.close();
                stmt.close();
                return null;
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get player IP!");
                e.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Writes one row per address, which ip_address's UNIQUE constraint enforces. A repeat ban
     * overwrites reason, moderator and duration, and sets issued_at to now, restarting the time.
     * SQLite's INSERT OR REPLACE deletes the old row and inserts a new one with a fresh id;
     * MySQL's ON DUPLICATE KEY UPDATE changes the existing row in place.
     */
    public void saveIPBan(String ipAddress, String reason, String moderator, int durationDays) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql;
                    if (dbType.equalsIgnoreCase("mysql")) {
                        sql = "INSERT INTO ip_bans (ip_address, reason, moderator, duration_days, issued_at) VALUES (?, ?, ?, ?, ?) " +
                              "ON DUPLICATE KEY UPDATE reason=VALUES(reason), moderator=VALUES(moderator), duration_days=VALUES(duration_days), issued_at=VALUES(issued_at)";
                    } else {
                        sql = "INSERT OR REPLACE INTO ip_bans (ip_address, reason, moderator, duration_days, issued_at) VALUES (?, ?, ?, ?, ?)";
                    }
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    
                    stmt.setString(1, ipAddress);
                    stmt.setString(2, reason);
                    stmt.setString(3, moderator);
                    stmt.setInt(4, durationDays);
                    stmt.setLong(5, System.currentTimeMillis());
                    
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to save IP ban!");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Deletes the row for the exact address string. An address with no ban deletes nothing and
     * raises no error.
     */
    public void removeIPBanByIP(String ipAddress) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql = "DELETE FROM ip_bans WHERE ip_address = ?";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    stmt.setString(1, ipAddress);
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to remove IP ban for " + ipAddress);
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Any row for the address counts as banned. duration_days and issued_at are not consulted by
     * this check.
     */
    public boolean isIPBanned(String ipAddress) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT COUNT(*) as count FROM ip_bans WHERE ip_address = ?";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, ipAddress);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    int count = rs.getInt("count");
                    rs.close();
                    stmt.close();
                    return count > 0;
                }
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to check IP ban for " + ipAddress);
                e.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * Returns the ban row as a map, with duration taken from duration_days, or null when no row
     * exists or the query fails.
     */
    public Map<String, Object> getIPBan(String ipAddress) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT * FROM ip_bans WHERE ip_address = ? LIMIT 1";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, ipAddress);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    Map<String, Object> ban = new HashMap<>();
                    ban.put("ip_address", rs.getString("ip_address"));
                    ban.put("reason", rs.getString("reason"));
                    ban.put("moderator", rs.getString("moderator"));
                    ban.put("duration", rs.getInt("duration_days"));
                    ban.put("issued_at", rs.getLong("issued_at"));
                    rs.close();
                    stmt.close();
                    return ban;
                }
                rs.close();
                stmt.close();
                return null;
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get IP ban for " + ipAddress);
                e.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Deletes every row of that type for the name, active or expired, so those rows also disappear
     * from getPunishmentHistory.
     */
    public void removePunishment(String playerName, String type) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String sql = "DELETE FROM punishments WHERE player_name = ? AND type = ?";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    stmt.setString(1, playerName);
                    stmt.setString(2, type);
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to remove punishment for " + playerName);
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Counts rows of the type with no regard to expiry. The time check lives in getActiveBan and
     * getActiveMute.
     */
    public boolean hasPunishment(String playerName, String type) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT COUNT(*) as count FROM punishments WHERE player_name = ? AND type = ?";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, playerName);
                stmt.setString(2, type);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    int count = rs.getInt("count");
                    rs.close();
                    stmt.close();
                    return count > 0;
                }
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to check punishment for " + playerName);
                e.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * Only the newest BAN row by issued_at is examined. If that row has expired, null is returned
     * even when an older row would still be in force.
     */
    public Map<String, Object> getActiveBan(String playerName) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT * FROM punishments WHERE player_name = ? AND type = 'BAN' ORDER BY issued_at DESC LIMIT 1";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, playerName);
                
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    int durationSeconds = rs.getInt("duration_days");
                    long issuedAtMillis = rs.getLong("issued_at");
                    
                    if (durationSeconds == 0) {
                        // buildPunishmentMap must run before rs.close, because it still reads
                        // type, reason, silent and moderator from the current row.
                        Map<String, Object> ban = buildPunishmentMap(rs, durationSeconds, issuedAtMillis);
                        rs.close();
                        stmt.close();
                        return ban; // Permanent ban
                    }
                    
                    // The expiry is issued_at plus DurationUtil.toMillis of the stored value. With
                    // issued_at 1,000 and a conversion result of 500, the expiry is 1,500. Because
                    // the test below is strict, the ban stops counting at now = 1,500.
                    long banDurationMillis = DurationUtil.toMillis(durationSeconds);
                    long expirationTimeMillis = issuedAtMillis + banDurationMillis;
                    
                    if (System.currentTimeMillis() < expirationTimeMillis) {
                        Map<String, Object> ban = buildPunishmentMap(rs, durationSeconds, issuedAtMillis);
                        rs.close();
                        stmt.close();
                        return ban; // Active temporary ban
                    }
                }
                
                // Reached when no BAN row exists or the newest one has expired; both cases give
                // null.
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get active ban for " + playerName);
                e.printStackTrace();
            }
            
            return null; // No active ban
        }
    }
    
    /**
     * Runs the full getActiveBan query and keeps only whether a map came back.
     */
    public boolean isPlayerCurrentlyBanned(String playerName) {
        return getActiveBan(playerName) != null;
    }
    
    /**
     * Mirrors getActiveBan for type 'MUTE'. The same rules apply: only the newest row counts, 0
     * means permanent, and the expiry comparison is strict.
     */
    public Map<String, Object> getActiveMute(String playerName) {
        synchronized (dbLock) {
            try {
                String sql = "SELECT * FROM punishments WHERE player_name = ? AND type = 'MUTE' ORDER BY issued_at DESC LIMIT 1";
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.setString(1, playerName);
                
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    int durationSeconds = rs.getInt("duration_days");
                    long issuedAtMillis = rs.getLong("issued_at");
                    
                    if (durationSeconds == 0) {
                        Map<String, Object> mute = buildPunishmentMap(rs, durationSeconds, issuedAtMillis);
                        rs.close();
                        stmt.close();
                        return mute; // Permanent mute
                    }
                    
                    long muteDurationMillis = DurationUtil.toMillis(durationSeconds);
                    long expirationTimeMillis = issuedAtMillis + muteDurationMillis;
                    
                    if (System.currentTimeMillis() < expirationTimeMillis) {
                        Map<String, Object> mute = buildPunishmentMap(rs, durationSeconds, issuedAtMillis);
                        rs.close();
                        stmt.close();
                        return mute; // Active temporary mute
                    }
                }
                
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get active mute for " + playerName);
                e.printStackTrace();
            }
            
            return null; // No active mute
        }
    }
    
    /**
     * Runs the full getActiveMute query and keeps only whether a map came back.
     */
    public boolean isPlayerCurrentlyMuted(String playerName) {
        return getActiveMute(playerName) != null;
    }

    /**
     * Возвращает никнеймы всех игроков, у которых сейчас действует мут
     * (постоянный либо ещё не истёкший). Для каждого игрока учитывается только
     * последняя запись type='MUTE'; окончание мута вычисляется в памяти.
     */
    public List<String> getAllActiveMutedPlayerNames() {
        List<String> names = new ArrayList<>();
        synchronized (dbLock) {
            try {
                String sql = "SELECT player_name, duration_days, issued_at FROM punishments WHERE type = 'MUTE' ORDER BY issued_at DESC";
                PreparedStatement stmt = connection.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();
                // now is read once, so every row is judged against the same instant.
                long now = System.currentTimeMillis();
                // Rows arrive newest first, so the first row for a name is that player's latest
                // mute, and seen skips every older row for the name. Example: player A has an
                // expired mute issued at 200 and a permanent one issued at 100. The 200 row marks
                // A as seen but is not added, the 100 row is skipped, and A is not listed.
                Set<String> seen = new HashSet<>();
                while (rs.next()) {
                    String name = rs.getString("player_name");
                    if (seen.contains(name)) continue;
                    seen.add(name);
                    int durationSeconds = rs.getInt("duration_days");
                    long issuedAt = rs.getLong("issued_at");
                    if (durationSeconds == 0) {
                        // permanent mute
                        names.add(name);
                        continue;
                    }
                    long expiry = issuedAt + DurationUtil.toMillis(durationSeconds);
                    if (now < expiry) {
                        names.add(name);
                    }
                }
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to load active muted players!");
                e.printStackTrace();
            }
        }
        return names;
    }
    
    /**
     * Queues a row with status 'open'. The id is assigned by the database and is not returned to
     * the caller.
     */
    public void saveReport(String reportedUUID, String reportedName, String reporterName, 
                          String reason, String description) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (dbLock) {
                try {
                    String query = "INSERT INTO reports (reported_uuid, reported_name, reporter_name, reason, description, created_at, status) VALUES (?, ?, ?, ?, ?, ?, 'open')";
                    PreparedStatement stmt = connection.prepareStatement(query);
                    
                    stmt.setString(1, reportedUUID);
                    stmt.setString(2, reportedName);
                    stmt.setString(3, reporterName);
                    stmt.setString(4, reason);
                    stmt.setString(5, description);
                    stmt.setLong(6, System.currentTimeMillis());
                    
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to save report!");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Returns at most the 50 newest rows with exactly the given status. This class writes only
     * 'open' and 'closed'. Unlike getReportById, these maps leave out reported_uuid.
     */
    public List<Map<String, Object>> getReports(String status) {
        List<Map<String, Object>> reports = new ArrayList<>();
        synchronized (dbLock) {
            try {
                String query = "SELECT * FROM reports WHERE status = ? ORDER BY created_at DESC LIMIT 50";
                PreparedStatement stmt = connection.prepareStatement(query);
                stmt.setString(1, status);
                
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    Map<String, Object> report = new HashMap<>();
                    report.put("id", rs.getInt("id"));
                    report.put("reported_name", rs.getString("reported_name"));
                    report.put("reporter_name", rs.getString("reporter_name"));
                    report.put("reason", rs.getString("reason"));
                    report.put("description", rs.getString("description"));
                    report.put("created_at", rs.getLong("created_at"));
                    report.put("status", rs.getString("status"));
                    reports.add(report);
                }
                
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get reports!");
                e.printStackTrace();
            }
        }
        return reports;
    }
    
    /**
     * Unlike the other writes, this runs on the caller's thread and blocks until the update
     * finishes. An unknown id updates nothing and raises no error.
     */
    public void closeReport(int reportId) {
        synchronized (dbLock) {
            try {
                String query = "UPDATE reports SET status = 'closed' WHERE id = ?";
                PreparedStatement stmt = connection.prepareStatement(query);
                stmt.setInt(1, reportId);
                stmt.executeUpdate();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to close report!");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the full report as a map, reported_uuid included, or null for an unknown id or a
     * failed query.
     */
    public Map<String, Object> getReportById(int reportId) {
        synchronized (dbLock) {
            try {
                String query = "SELECT * FROM reports WHERE id = ?";
                PreparedStatement stmt = connection.prepareStatement(query);
                stmt.setInt(1, reportId);
                
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    Map<String, Object> report = new HashMap<>();
                    report.put("id", rs.getInt("id"));
                    report.put("reported_name", rs.getString("reported_name"));
                    report.put("reported_uuid", rs.getString("reported_uuid"));
                    report.put("reporter_name", rs.getString("reporter_name"));
                    report.put("reason", rs.getString("reason"));
                    report.put("description", rs.getString("description"));
                    report.put("created_at", rs.getLong("created_at"));
                    report.put("status", rs.getString("status"));
                    
                    rs.close();
                    stmt.close();
                    return report;
                }
                
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to get report by ID!");
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Turns getActiveMute's result into text: 'Not muted', 'Forever' for a duration of 0, or the
     * end time as day.month.year hours:minutes:seconds on a 24-hour clock in the JVM's default
     * time zone. Any exception gives 'Error'.
     */
    public String getMuteEndTime(String playerName) {
        try {
            Map<String, Object> activeMute = getActiveMute(playerName);
            
            if (activeMute == null) {
                return "Not muted";
            }
            
            // These casts unbox the Integer and Long that buildPunishmentMap stored. A different
            // type would throw ClassCastException, which the catch below turns into 'Error'.
            int durationSeconds = (int) activeMute.get("duration");
            long issuedAtMillis = (long) activeMute.get("issued_at");
            
            // Repeats getActiveMute's permanent check, because the returned map does not say which
            // case matched.
            if (durationSeconds == 0) {
                return "Forever";
            }
            
            long muteMillis = DurationUtil.toMillis(durationSeconds);
            long unmuteTime = issuedAtMillis + muteMillis;
            
            Date unmuteDate = new Date(unmuteTime);
            // A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe
            // class is shared between threads.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            
            return sdf.format(unmuteDate);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to get mute end time for " + playerName);
            return "Error";
        }
    }

    /**
     * Produces the same keys as getPunishmentHistory's rows, using the duration and issued_at its
     * caller already read. It must be called while rs is open and positioned on the row.
     */
    private Map<String, Object> buildPunishmentMap(ResultSet rs, int durationSeconds, long issuedAtMillis) throws SQLException {
        Map<String, Object> map = new HashMap<>();
        map.put("type", rs.getString("type"));
        map.put("duration", durationSeconds);
        map.put("reason", rs.getString("reason"));
        map.put("silent", rs.getBoolean("silent"));
        map.put("moderator", rs.getString("moderator"));
        map.put("issued_at", issuedAtMillis);
        return map;
    }
}
