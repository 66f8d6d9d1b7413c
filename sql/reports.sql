-- Schemas, report procedures and sample data of the reporting application, for MariaDB.
-- Load (again) with: mysql -uroot < sql/reports.sql

DROP DATABASE IF EXISTS reportadmin;
DROP DATABASE IF EXISTS reportapp;
DROP DATABASE IF EXISTS reportsdb;
CREATE DATABASE reportadmin;
CREATE DATABASE reportapp;
CREATE DATABASE reportsdb;

-- Admin schema (settings key adminSchemaName)
USE reportadmin;

CREATE TABLE application (
	appid INT PRIMARY KEY,
	appDispNm VARCHAR(100) NOT NULL,
	appDispVal VARCHAR(100) NOT NULL UNIQUE,
	DBname VARCHAR(64) NOT NULL,
	startDate DATE NOT NULL
);

CREATE TABLE report_user (
	userid INT AUTO_INCREMENT PRIMARY KEY,
	Username VARCHAR(100) NOT NULL UNIQUE,
	pwd VARCHAR(255) NOT NULL,
	email VARCHAR(255),
	BlockFlag INT NOT NULL DEFAULT 0,
	remarks VARCHAR(255),
	FirstTime VARCHAR(5) NOT NULL DEFAULT 'true'
);

CREATE TABLE app_user (
	appid INT NOT NULL,
	userid INT NOT NULL
);

CREATE TABLE report_types (
	id INT PRIMARY KEY,
	report_dispval VARCHAR(50) NOT NULL,
	report_dispname VARCHAR(100) NOT NULL
);

CREATE TABLE applicationtype (
	TypeId INT PRIMARY KEY,
	TypeNameVal VARCHAR(50) NOT NULL,
	TypeName VARCHAR(100) NOT NULL
);

CREATE TABLE report (
	reportid INT PRIMARY KEY,
	RepDispVal VARCHAR(50) NOT NULL,
	RepDispName VARCHAR(100) NOT NULL
);

CREATE TABLE app_report (
	appid INT NOT NULL,
	report_type_id INT NOT NULL,
	App_Type_Id INT NOT NULL,
	Report_Id INT NOT NULL,
	IsEnabled INT NOT NULL DEFAULT 1
);

CREATE TABLE apptype_storedproc (
	TypeNameVal VARCHAR(50) NOT NULL,
	RepDispVal VARCHAR(100) NOT NULL,
	StoredProc VARCHAR(64) NOT NULL
);

INSERT INTO application VALUES
	(1, 'Sample App', 'SampleApp', 'reportapp', '2026-01-01'),
	(2, 'Shop App', 'ShopApp', 'reportapp', '2026-01-01'),
	(3, 'News App', 'NewsApp', 'reportapp', '2026-01-01');

-- Passwords are EncryptDecryptText's output: admin123, alice123, bob123 and carol123.
INSERT INTO report_user (userid, Username, pwd, email, BlockFlag, remarks, FirstTime) VALUES
	(120, 'admin', 'flt81deGzdx81ChsLhU9zg==', 'admin@localhost', 0, 'Administrator', 'false'),
	(121, 'alice', 'D5ZTSSU8xi3td+k0buCGwA==', 'alice@localhost', 0, 'Alice', 'false'),
	(122, 'bob', '+67R4pu+hxCfDCo8hieLfA==', 'bob@localhost', 1, 'Bob', 'false'),
	(123, 'carol', 'qlTWgBGtodimUJ9HIt/awQ==', 'carol@localhost', 0, 'Carol', 'true');

INSERT INTO app_user VALUES (1, 120), (2, 120), (3, 120), (1, 121), (2, 122), (1, 123);

INSERT INTO report_types VALUES (1, 'Usage', 'Usage Reports'), (2, 'Downloads', 'Download Reports');
INSERT INTO applicationtype VALUES (1, 'Thin', 'Thin Client'), (2, 'Thick', 'Thick Client');
INSERT INTO report VALUES (1, 'ViewsVisits', 'Views and Visits'), (2, 'Device', 'Devices'), (3, 'Download', 'Downloads');

INSERT INTO app_report VALUES
	(1, 1, 1, 1, 1), (1, 1, 2, 1, 1), (1, 1, 1, 2, 1), (1, 1, 2, 2, 1),
	(1, 2, 1, 3, 1), (1, 2, 2, 3, 1);

-- ViewsVisits and Device run once a day (Daily, Monthly) or once a month (Yearly);
-- the download summary once a day, month or year.
INSERT INTO apptype_storedproc VALUES
	('Thick', 'ViewsVisitsDaily', 'VIEWSVISITS_DAY'),
	('Thick', 'ViewsVisitsMonthly', 'VIEWSVISITS_DAY'),
	('Thick', 'ViewsVisitsYearly', 'VIEWSVISITS_MONTH'),
	('Thin', 'ViewsVisitsDaily', 'VIEWSVISITS_THIN_DAY'),
	('Thin', 'ViewsVisitsMonthly', 'VIEWSVISITS_THIN_DAY'),
	('Thin', 'ViewsVisitsYearly', 'VIEWSVISITS_THIN_MONTH'),
	('Thick', 'DeviceDaily', 'DEVICE_DAY'),
	('Thick', 'DeviceMonthly', 'DEVICE_DAY'),
	('Thick', 'DeviceYearly', 'DEVICE_MONTH'),
	('Thin', 'DeviceDaily', 'DEVICE_DAY'),
	('Thin', 'DeviceMonthly', 'DEVICE_DAY'),
	('Thin', 'DeviceYearly', 'DEVICE_MONTH'),
	('Thick', 'DownloadDaily', 'DOWNLOAD_DAY'),
	('Thick', 'DownloadMonthly', 'DOWNLOAD_MONTH'),
	('Thick', 'DownloadYearly', 'DOWNLOAD_YEAR'),
	('Thin', 'DownloadDaily', 'DOWNLOAD_DAY'),
	('Thin', 'DownloadMonthly', 'DOWNLOAD_MONTH'),
	('Thin', 'DownloadYearly', 'DOWNLOAD_YEAR');

-- Reports schema (settings key reportsdbSchemaName): the services linked to each application
USE reportsdb;

CREATE TABLE snametable (
	sid INT PRIMARY KEY,
	menuname VARCHAR(100),
	sdispname VARCHAR(100),
	eventname VARCHAR(100),
	servicename VARCHAR(100)
);

CREATE TABLE servicesummary (
	app_id VARCHAR(100) NOT NULL,
	service_id VARCHAR(100) NOT NULL
);

INSERT INTO snametable VALUES
	(1, 'Home', 'Accounts', 'click', 'svcAccounts'),
	(2, 'Home', 'Payments', 'click', 'svcPayments'),
	(3, 'Settings', 'Profile', 'view', 'svcProfile'),
	(4, 'Home', NULL, 'tap', 'svcNews');
INSERT INTO servicesummary VALUES ('SampleApp', 'svcAccounts'), ('SampleApp', 'svcPayments'), ('SampleApp', 'svcNews');

-- Application schema (application.DBname): logs and report procedures
USE reportapp;

CREATE TABLE service (
	sid INT PRIMARY KEY,
	menuname VARCHAR(100),
	sdispname VARCHAR(100),
	eventname VARCHAR(100)
);

CREATE TABLE servicelog (
	sid INT NOT NULL,
	logdate DATE NOT NULL,
	hits INT NOT NULL,
	visitors INT NOT NULL
);

CREATE TABLE page (
	pageindex INT PRIMARY KEY,
	menuname VARCHAR(100),
	pagename VARCHAR(100),
	eventname VARCHAR(100)
);

CREATE TABLE pagelog (
	pageindex INT NOT NULL,
	logdate DATE NOT NULL,
	hits INT NOT NULL,
	visitors INT NOT NULL
);

CREATE TABLE useragentdailysummary (
	useragent VARCHAR(255) NOT NULL,
	hits INT NOT NULL,
	logyear INT NOT NULL,
	logmonth INT NOT NULL,
	logday INT NOT NULL
);

CREATE TABLE downloadsummary (
	app_id VARCHAR(100) NOT NULL,
	platform VARCHAR(50),
	user_agent VARCHAR(255),
	redirecturl VARCHAR(255),
	result INT NOT NULL,
	reason VARCHAR(255),
	logday INT NOT NULL,
	logmonth INT NOT NULL,
	logyear INT NOT NULL
);

INSERT INTO service VALUES
	(1, 'Home', 'Accounts', 'click'),
	(2, 'Home', 'Payments', 'click'),
	(3, 'Settings', 'Profile', 'view');
INSERT INTO servicelog VALUES
	(1, '2026-03-05', 10, 4), (2, '2026-03-05', 5, 2), (3, '2026-03-05', 7, 3),
	(1, '2026-03-06', 3, 1),
	(1, '2026-03-07', 2, 2), (2, '2026-03-07', 8, 5),
	(1, '2026-04-10', 6, 3), (3, '2026-04-11', 9, 4);

INSERT INTO page VALUES (1, 'Home', 'Login', 'load'), (2, 'Home', 'Dashboard', '');
INSERT INTO pagelog VALUES
	(1, '2026-03-05', 20, 8), (2, '2026-03-05', 12, 6),
	(2, '2026-03-06', 4, 2),
	(1, '2026-03-07', 1, 1),
	(1, '2026-04-10', 5, 5), (2, '2026-04-11', 3, 2);

INSERT INTO useragentdailysummary VALUES
	('Mozilla/5.0 (iPhone; CPU iPhone OS 17_0)', 7, 2026, 3, 5),
	('Mozilla/5.0 (Linux; Android 14)', 4, 2026, 3, 5),
	('Mozilla/5.0 (Linux; Android 13)', 2, 2026, 3, 6),
	('BlackBerry9700/5.0', 1, 2026, 3, 7),
	('Mozilla/5.0 (Windows NT 10.0)', 3, 2026, 3, 7),
	('Mozilla/5.0 (compatible; sitecrawler/2.0)', 9, 2026, 3, 7),
	('Mozilla/5.0 (iPhone; CPU iPhone OS 16_0)', 5, 2026, 4, 10),
	('Mozilla/5.0 (Linux; Android 14)', 6, 2026, 4, 11);

INSERT INTO downloadsummary VALUES
	('SampleApp', 'iPhone', 'iPhone OS 17', 'http://localhost/app.ipa', 1, NULL, 5, 3, 2026),
	('SampleApp', 'iPhone', 'iPhone OS 16', 'http://localhost/app.ipa', 0, 'Timeout', 5, 3, 2026),
	('SampleApp', 'Android', 'Android 14', 'http://localhost/app.apk', 1, NULL, 5, 3, 2026),
	('SampleApp', 'Android', 'Android 13', 'http://localhost/app.apk', 1, NULL, 6, 3, 2026),
	('SampleApp', 'Android', 'Android 12', 'http://localhost/app.apk', 0, 'Not found', 7, 3, 2026),
	('SampleApp', 'iPhone', 'iPhone OS 17', 'http://localhost/app.ipa', 1, NULL, 10, 4, 2026),
	('SampleApp', 'Android', 'Android 14', 'http://localhost/app.apk', 0, 'Timeout', 11, 4, 2026),
	('ShopApp', 'Android', 'Android 14', 'http://localhost/shop.apk', 1, NULL, 5, 3, 2026);

DELIMITER //

-- Every service on every day or month, with zero counts where there were none
CREATE PROCEDURE VIEWSVISITS_DAY(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT s.menuname, s.sdispname, s.sid, s.eventname,
		COALESCE(SUM(l.hits), 0) AS hits, COALESCE(SUM(l.visitors), 0) AS visitors
	FROM service s LEFT JOIN servicelog l ON l.sid = s.sid AND l.logdate = datearg
	GROUP BY s.sid, s.menuname, s.sdispname, s.eventname ORDER BY s.sid //

CREATE PROCEDURE VIEWSVISITS_MONTH(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT s.menuname, s.sdispname, s.sid, s.eventname,
		COALESCE(SUM(l.hits), 0) AS hits, COALESCE(SUM(l.visitors), 0) AS visitors
	FROM service s LEFT JOIN servicelog l ON l.sid = s.sid
		AND YEAR(l.logdate) = YEAR(datearg) AND MONTH(l.logdate) = MONTH(datearg)
	GROUP BY s.sid, s.menuname, s.sdispname, s.eventname ORDER BY s.sid //

CREATE PROCEDURE VIEWSVISITS_THIN_DAY(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT p.menuname, p.pagename, p.pageindex, p.eventname,
		COALESCE(SUM(l.hits), 0) AS hits, COALESCE(SUM(l.visitors), 0) AS visitors
	FROM page p LEFT JOIN pagelog l ON l.pageindex = p.pageindex AND l.logdate = datearg
	GROUP BY p.pageindex, p.menuname, p.pagename, p.eventname ORDER BY p.pageindex //

CREATE PROCEDURE VIEWSVISITS_THIN_MONTH(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT p.menuname, p.pagename, p.pageindex, p.eventname,
		COALESCE(SUM(l.hits), 0) AS hits, COALESCE(SUM(l.visitors), 0) AS visitors
	FROM page p LEFT JOIN pagelog l ON l.pageindex = p.pageindex
		AND YEAR(l.logdate) = YEAR(datearg) AND MONTH(l.logdate) = MONTH(datearg)
	GROUP BY p.pageindex, p.menuname, p.pagename, p.eventname ORDER BY p.pageindex //

CREATE PROCEDURE DEVICE_DAY(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT useragent, SUM(hits) AS hits FROM useragentdailysummary
	WHERE logyear = YEAR(datearg) AND logmonth = MONTH(datearg) AND logday = DAY(datearg)
	GROUP BY useragent ORDER BY useragent //

CREATE PROCEDURE DEVICE_MONTH(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT useragent, SUM(hits) AS hits FROM useragentdailysummary
	WHERE logyear = YEAR(datearg) AND logmonth = MONTH(datearg)
	GROUP BY useragent ORDER BY useragent //

-- Downloads per platform: for the day; for each day of the month; for each month of the year
CREATE PROCEDURE DOWNLOAD_DAY(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT platform, SUM(result = 1) AS successcount, SUM(result = 0) AS failurecount, logday, logmonth
	FROM downloadsummary
	WHERE app_id = apparg AND logyear = YEAR(datearg) AND logmonth = MONTH(datearg) AND logday = DAY(datearg)
	GROUP BY platform, logday, logmonth ORDER BY platform //

CREATE PROCEDURE DOWNLOAD_MONTH(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT platform, SUM(result = 1) AS successcount, SUM(result = 0) AS failurecount, logday, logmonth
	FROM downloadsummary
	WHERE app_id = apparg AND logyear = YEAR(datearg) AND logmonth = MONTH(datearg)
	GROUP BY logday, logmonth, platform ORDER BY logday, platform //

CREATE PROCEDURE DOWNLOAD_YEAR(IN datearg DATE, IN apparg VARCHAR(100))
	SELECT platform, SUM(result = 1) AS successcount, SUM(result = 0) AS failurecount, MIN(logday) AS logday, logmonth
	FROM downloadsummary
	WHERE app_id = apparg AND logyear = YEAR(datearg)
	GROUP BY logmonth, platform ORDER BY logmonth, platform //

DELIMITER ;
