PRAGMA auto_vacuum = INCREMENTAL;

CREATE TABLE IF NOT EXISTS env (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    envType TEXT NOT NULL,
    httpsCACertPath TEXT,
    httpsCACertPw TEXT,
    httpsClientCertPath TEXT,
    httpsClientCertPw TEXT,
    platformPublicKey TEXT
);

CREATE TABLE IF NOT EXISTS site (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    siteName TEXT NOT NULL UNIQUE,
    envType TEXT,
    protocol TEXT,
    host TEXT,
    port INTEGER,
    username TEXT,
    password TEXT,
    privateKeyPath TEXT,
    retryCount INTEGER,
    connectTimeout INTEGER,
    socketTimeout INTEGER,
    enableCheckSum INTEGER DEFAULT 0,
    renameSameFile INTEGER DEFAULT 0,
    enableAutoBox INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS job (
    id INTEGER PRIMARY KEY,
    siteId INTEGER,
    name TEXT,
    description TEXT,
    status INTEGER,
    startTime INTEGER,
    endTime INTEGER,
    errorMsg TEXT,
    currentTaskIndex INTEGER DEFAULT 0,
    init INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS task (
    jobId INTEGER NOT NULL,
    taskSequence INTEGER NOT NULL,
    flowId TEXT,
    command TEXT,
    params TEXT,
    status INTEGER,
    cCheckSum TEXT,
    sCheckSum TEXT,
    finishBytes INTEGER DEFAULT 0,
    fileSize INTEGER DEFAULT 0,
    errorMsg TEXT,
    PRIMARY KEY (jobId, taskSequence)
);

CREATE TABLE IF NOT EXISTS timing_task (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    siteId INTEGER,
    name TEXT,
    description TEXT,
    mode TEXT,
    crontab TEXT,
    sourceFilePath TEXT,
    targetFilePath TEXT,
    autoMkdir INTEGER DEFAULT 0,
    status INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS user_public_key (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    userId TEXT NOT NULL UNIQUE,
    publicKey TEXT
);
