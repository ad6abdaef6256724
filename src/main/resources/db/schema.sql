-- Schema of a tenant's database: the tables, procedures and functions that the
-- application's SQL uses. MariaDB/MySQL, with lower_case_table_names=1.
-- Load: mysql -h127.0.0.1 -uroot <tenant> < src/main/resources/db/schema.sql

-- ---------------------------------------------------------------- shared
CREATE TABLE sitemaster (
  SiteID INT PRIMARY KEY,
  SiteName VARCHAR(255),
  Code VARCHAR(64),
  Status INT DEFAULT 1,
  IsVirtualProbe INT DEFAULT 0
);

CREATE TABLE configsettings (
  SettingKey VARCHAR(128) PRIMARY KEY,
  SettingValue VARCHAR(4000)
);

-- the feature switches the patch pages show (the CVE worker reads the first and the CVE ones too)
INSERT IGNORE INTO configsettings (SettingKey, SettingValue) VALUES
  ('PATCH_SCAN_STATUS', '0'), ('LINUX_PATCH_SCAN_AND_DEPLOY_STATUS', '0'), ('THIRDPARTY_PATCHMANAGEMENT_STATUS', '0'),
  ('CVE_DETAILS_SYNC_STATUS', '0'), ('CVE_DETAILS_LAST_SYNC_TIME', '0000-00-00 00:00:00');

-- one row per audited change (Sapphire1.insertAuditLog)
CREATE TABLE auditlog_configdetail (
  AuditID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  CategoryID INT,
  EntityID INT,
  FieldName VARCHAR(255),
  OldValue TEXT,
  NewValue TEXT,
  UserID INT,
  IPAddress VARCHAR(64),
  ActionType INT,
  EntityName VARCHAR(255),
  ReferenceID INT DEFAULT 0,
  UserComment VARCHAR(255),
  LogTime DATETIME
);

-- statements run here, queued for the sites' probes (Sapphire.replicateConfigData)
CREATE TABLE configreplicationqueue (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  QueryString TEXT,
  CreatedTime DATETIME
);

CREATE TABLE schedularmaster (
  SchedularInfoID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularName VARCHAR(255),
  ScheduleType VARCHAR(32),
  ScheduleValue VARCHAR(255),
  StartTime VARCHAR(32),
  isdeletionAllowed INT DEFAULT 1
);

CREATE TABLE schedulardetails (
  SchedularInfoID INT,
  SiteID INT,
  CategoryID INT,
  CategoryValue VARCHAR(255)
);

CREATE TABLE inventorymaster (
  SystemID INT,
  SiteID INT,
  HostName VARCHAR(255),
  IPAddress VARCHAR(64),
  OriginalHostName VARCHAR(255),
  FQDN VARCHAR(255),
  SystemName VARCHAR(255),
  HostNameUpdateStatus INT DEFAULT 0,
  DomainName VARCHAR(255),
  OSType VARCHAR(255),
  BIOSSerialNo VARCHAR(255),
  MacID VARCHAR(64),
  ErrorDescription VARCHAR(1000),
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionTime DATETIME,
  DataCollectionAttemptTime DATETIME,
  DataCollectionType INT DEFAULT 1,
  ConfigPoll INT DEFAULT 1,
  IsDHCPEnabled INT DEFAULT 0,
  IsDomainController INT DEFAULT 0,
  IsVirtualMachine INT DEFAULT 0,
  ManageNode INT DEFAULT 1,
  DeviceCategoryID INT DEFAULT 1,
  OriginalDevicecategoryID INT DEFAULT 1,
  DeviceID INT DEFAULT 0,
  isVPNClient INT DEFAULT 0,
  DiscoveredTime VARCHAR(32),
  isIntelAMT INT DEFAULT 0,
  configprofileid INT DEFAULT 1,
  usermappedprofile INT DEFAULT 0,
  IsInvNotified INT DEFAULT 1,
  SystemStatus INT DEFAULT 1,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE devicecategorymaster (
  DeviceCategoryID INT PRIMARY KEY,
  DeviceCategoryName VARCHAR(255)
);

CREATE TABLE imsprofilemaster (
  ProfileID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ProfileName VARCHAR(255),
  TableID INT
);

CREATE TABLE imsprofilevalues (
  Slno INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ProfileID INT,
  ColumnID INT,
  ProfileValues TEXT
);

CREATE TABLE notify_detail (
  NotifyID INT,
  SiteID INT,
  DisplayName VARCHAR(255)
);

CREATE TABLE locationviewmaster (
  LocationID INT PRIMARY KEY,
  LocationName VARCHAR(255),
  LocationParent INT,
  OUPath VARCHAR(1000)
);

CREATE TABLE locationviewdetails (
  LocationID INT,
  SiteID INT,
  SystemID INT,
  RootID INT,
  Type INT DEFAULT 0
);

CREATE TABLE bsmrolebasedsystem_info (
  SiteID INT,
  SystemID INT,
  UserID INT,
  CustomPoller INT DEFAULT 2,
  RootID INT
);

CREATE TABLE jobsmaster (
  SchedularID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  JobName VARCHAR(255),
  JobDescription VARCHAR(1000),
  JobPriority INT DEFAULT 1000,
  JobScheduledType INT DEFAULT 0,
  ScheduledTime DATETIME,
  LastSubmittedTime DATETIME,
  SchedularInfoID INT DEFAULT 0,
  IsDeletionAllowed INT DEFAULT 1,
  IsVisible INT DEFAULT 1,
  JobConfigType INT DEFAULT 1,
  NotifyID INT DEFAULT 0,
  IsTask INT DEFAULT 0,
  AutomationParamID INT DEFAULT 0,
  AutomationID INT DEFAULT 0,
  AutomationBranchID INT DEFAULT 0,
  IsDynamicDiscoveryRule INT DEFAULT 0,
  ModuleType INT DEFAULT 0,
  MaxRetryCount INT DEFAULT 0,
  JobRetryTimeInterval INT DEFAULT 15,
  IsEnabled INT DEFAULT 1,
  UserID INT DEFAULT 0,
  SelectedSites VARCHAR(1000)
);

CREATE TABLE jobsmasterdetail (
  TaskID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  JobTypeID INT,
  SystemID INT,
  CredentialProfileID INT DEFAULT 0,
  UniqueKey VARCHAR(255) DEFAULT '',
  IsScheduled INT DEFAULT 0,
  Criteria INT DEFAULT 0,
  CriteriaValue VARCHAR(255),
  IsAutomaticTaggingRequired INT DEFAULT 0
);

CREATE TABLE jobsmasterlookup (
  Slno INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  JobParamID INT,
  JobParamValue TEXT,
  TaskID INT DEFAULT 0
);

CREATE TABLE automationtask_auditmaster (
  AuditID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  JobTypeID INT,
  JobName VARCHAR(255),
  JobOwner VARCHAR(255),
  SubmissionTime DATETIME,
  TaskState INT DEFAULT 0,
  IPAddress VARCHAR(64),
  userid INT
);

CREATE TABLE time_table (
  Sno INT PRIMARY KEY,
  Templete VARCHAR(255),
  FromAndToTimes TEXT,
  Type INT DEFAULT 0
);

-- the time scales of the patch pages (Type 0) and the date templates of the missing-patches
-- page (Sno 6 to 11): FromAndToTimes is run as SELECT <from>, <to>
INSERT INTO time_table (Sno, Templete, FromAndToTimes, Type) VALUES
  (6, 'Last 7 Days', 'DATE_SUB(NOW(), INTERVAL 7 DAY), NOW()', 0),
  (7, 'Last 30 Days', 'DATE_SUB(NOW(), INTERVAL 30 DAY), NOW()', 0);

CREATE TABLE jobdetails (
  JobID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  OperationID INT,
  JobTypeID INT,
  JobCategoryID INT,
  JobPriority INT,
  SystemID INT,
  ScheduleTime DATETIME,
  SubmissionTime DATETIME,
  FinishedTime DATETIME,
  Status INT DEFAULT 0,
  StatusDescription VARCHAR(1000),
  RetryCount INT DEFAULT 0
);

-- ---------------------------------------------------------------- CVE details (filled by the agent's CVE worker)
CREATE TABLE cvemonthnyearsync (
  MonthYear VARCHAR(16) PRIMARY KEY,
  LastSyncTime DATETIME
);

CREATE TABLE cveproductdetails (
  ProductID INT AUTO_INCREMENT PRIMARY KEY,
  ProductNumber VARCHAR(32),
  ProductFamily VARCHAR(255),
  ProductDescription VARCHAR(255)
);

CREATE TABLE cvemaster (
  CVEID INT AUTO_INCREMENT PRIMARY KEY,
  CVENumber VARCHAR(32),
  ReleaseDate VARCHAR(16)
);

CREATE TABLE cvethreatdetails (
  CVEID INT,
  ProductID INT,
  Impact VARCHAR(255),
  Severity VARCHAR(64)
);

CREATE TABLE cvescoresets (
  CVEID INT,
  ProductID INT,
  BaseScore VARCHAR(16),
  TemporalScore VARCHAR(16),
  VectorID VARCHAR(255)
);

CREATE TABLE cveremediation (
  KBID INT AUTO_INCREMENT PRIMARY KEY,
  KBArticle VARCHAR(255),
  DownloadName VARCHAR(255),
  KnownURL VARCHAR(1000),
  DownloadURL VARCHAR(1000)
);

CREATE TABLE cvekbarticlemap (
  CVEID INT,
  ProductID INT,
  KBID INT,
  issync INT DEFAULT 1, -- a new mapping is synced (the worker inserts it without issync)
  UNIQUE KEY (CVEID, ProductID, KBID)
);

-- ---------------------------------------------------------------- pollers and thresholds
CREATE TABLE pollermaster (
  PollerID INT PRIMARY KEY,
  PollerType VARCHAR(255),
  IsInstanceBased INT DEFAULT 0,
  IsResourceConfigurable INT DEFAULT 0
);

CREATE TABLE pollerdetail (
  ParamID INT PRIMARY KEY,
  PollerID INT,
  Parameter VARCHAR(255),
  Description VARCHAR(255),
  IsConsiderForAvailability INT DEFAULT 0,
  IsConsiderForThreshold INT DEFAULT 1,
  isvisible INT DEFAULT 1
);

CREATE TABLE datamaster (
  MonitoringID INT,
  SiteID INT,
  ParamID INT
);

CREATE TABLE baseline_sysinfo (
  ParamID INT,
  SiteID INT,
  MonitoringID INT,
  IsCustomPoller INT DEFAULT 0
);

-- a threshold has the same ThresholdID on each site it is set for
CREATE TABLE thresholdmaster (
  ThresholdID INT AUTO_INCREMENT,
  ParamID INT,
  pollid INT,
  classid INT,
  SiteID INT,
  IsDefaultThresholdConsider INT DEFAULT 0,
  IsThresholdConsider INT DEFAULT 0,
  IsThresholdActive INT DEFAULT 0,
  IsAvailabilityConsider INT DEFAULT 0,
  Formula VARCHAR(16),
  Info VARCHAR(255),
  Warning VARCHAR(255),
  Error VARCHAR(255),
  InfoNotifyID VARCHAR(64),
  WarningNotifyID VARCHAR(64),
  ErrorNotifyID VARCHAR(64),
  TicketGenID VARCHAR(64),
  InfoTicketGenID VARCHAR(64),
  WarningTicketGenID VARCHAR(64),
  ErrorTicketGenID VARCHAR(64),
  PRIMARY KEY (ThresholdID, SiteID)
);

CREATE TABLE thresholddetail (
  ThresholdNumber INT AUTO_INCREMENT PRIMARY KEY,
  ThresholdID INT,
  SiteID INT,
  ScopeID INT,
  Formula VARCHAR(16),
  Info VARCHAR(255),
  Warning VARCHAR(255),
  Error VARCHAR(255),
  AlertTag VARCHAR(1000),
  ThresholdCaption VARCHAR(255),
  InfoNotifyID VARCHAR(64),
  WarningNotifyID VARCHAR(64),
  ErrorNotifyID VARCHAR(64),
  InfoTicketGenID VARCHAR(64),
  WarningTicketGenID VARCHAR(64),
  ErrorTicketGenID VARCHAR(64),
  IsThresholdBuiltIn INT DEFAULT 0,
  TriggerData VARCHAR(255),
  ThresholdPriority INT DEFAULT 100,
  UnResolved_Template TEXT,
  Resolved_Template TEXT,
  Consecutive VARCHAR(16),
  TolerenceCount VARCHAR(16),
  ToleranceInterval VARCHAR(16),
  SuppressInterval VARCHAR(16)
);

CREATE TABLE thresholdsystems (
  ThresholdNumber INT,
  SystemInfo VARCHAR(64),
  SiteID INT,
  IsDynamicBaseline INT DEFAULT 0
);

CREATE TABLE activethresholddetails (
  ThresholdNumber INT,
  SiteID INT,
  MonitoringID INT,
  HostName VARCHAR(255),
  isCustomPoller INT DEFAULT 0
);

DELIMITER //

-- Makes activethresholddetails hold the systems that the threshold watches now:
-- every system of the site that reports the threshold's parameter for 'ALL',
-- or the system that thresholdsystems names. p_Mode 2 selects by ThresholdNumber.
CREATE PROCEDURE populateActivethresholddetails(IN p_Mode INT, IN p_ThresholdNumber INT, IN p_SiteID INT)
BEGIN
  DELETE FROM activethresholddetails WHERE ThresholdNumber = p_ThresholdNumber AND SiteID = p_SiteID;
  INSERT INTO activethresholddetails (ThresholdNumber, SiteID, MonitoringID, HostName, isCustomPoller)
  SELECT DISTINCT td.ThresholdNumber, td.SiteID, d.MonitoringID, i.HostName, 0
    FROM thresholddetail td
    JOIN thresholdmaster tm ON tm.ThresholdID = td.ThresholdID AND tm.SiteID = td.SiteID
    JOIN thresholdsystems ts ON ts.ThresholdNumber = td.ThresholdNumber AND ts.SiteID = td.SiteID
    JOIN datamaster d ON d.SiteID = td.SiteID AND d.ParamID = tm.ParamID
         AND (ts.SystemInfo = 'ALL' OR ts.SystemInfo = d.MonitoringID)
    LEFT JOIN inventorymaster i ON i.SiteID = d.SiteID AND i.SystemID = d.MonitoringID
   WHERE td.ThresholdNumber = p_ThresholdNumber AND td.SiteID = p_SiteID;
END //

DELIMITER ;

-- ---------------------------------------------------------------- software management (SoftwareManagement)

-- the values of the software families (ManagementID 1), categories (2), access types (3) and
-- products (4); status 0 in use, 2 deleted
CREATE TABLE software_management_master (
  ManagementID INT PRIMARY KEY,
  ManagementType INT
);

CREATE TABLE software_management_details (
  DetailsID INT AUTO_INCREMENT PRIMARY KEY,
  ManagementID INT,
  ManagementValue VARCHAR(255),
  ManagementDescription VARCHAR(1000),
  status INT DEFAULT 0
);

-- the default family (6) and category (20) that software is moved to
INSERT INTO software_management_master (ManagementID, ManagementType) VALUES (1, 1), (2, 2);
INSERT INTO software_management_details (DetailsID, ManagementID, ManagementValue) VALUES (6, 1, 'Unknown'), (20, 2, 'Unknown');

-- the blacklist and baseline settings (UpdateConfigSettings) and the time the blacklist profiles last changed
INSERT IGNORE INTO configsettings (SettingKey, SettingValue) VALUES
  ('BLACKLIST_SOFTWARE_UNINSTALLATION', '0'), ('BLACKLIST_SOFTWARE_ALERT_STATUS', '0'), ('BLACKLIST_ALERT_TITLE', ''),
  ('BLACKLIST_ALERT_MSG', ''), ('SOFTWARE_BASELINE_STATUS', '0'), ('BLACKLIST_PROFILE_LAST_UPDATED_TIME', '0000-00-00 00:00:00');

-- the software found on the sites; 6, 20, 24 and 253 are the default family, category,
-- access type and product
CREATE TABLE softwaremaster (
  Code INT AUTO_INCREMENT,
  SiteID INT DEFAULT 0,
  Description VARCHAR(255),
  SoftwareDescription VARCHAR(1000),
  SoftwareFamilyID INT DEFAULT 6,
  CategoryID INT DEFAULT 20,
  AccessTypeID INT DEFAULT 24,
  ProductID INT DEFAULT 253,
  isUserAdded INT DEFAULT 0,
  isusermapped INT DEFAULT 0,
  UnInstallationPackageIDOrString VARCHAR(1000),
  Approveforuninstallation INT DEFAULT 0,
  PRIMARY KEY (Code, SiteID)
);

CREATE TABLE softwarecategorisation_rules (
  RuleID INT AUTO_INCREMENT PRIMARY KEY,
  ManufacturerID INT DEFAULT 6,
  CategoryID INT DEFAULT 20,
  TypeID INT DEFAULT 24,
  ProductID INT DEFAULT 253
);

CREATE TABLE operatingsystem_master (
  OSID INT AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(255),
  Description VARCHAR(1000),
  BuildNumber VARCHAR(64),
  ServicePackMajorVersion VARCHAR(64),
  AutoDiscovery INT DEFAULT 0
);

CREATE TABLE software_executable_master (
  SiteID INT,
  FileCode INT,
  FileName VARCHAR(255),
  SoftwareCode INT,
  ProductName VARCHAR(255),
  isusermapped INT DEFAULT 0
);

CREATE TABLE swid_master (
  SiteID INT,
  Swid_Code INT,
  SoftwareCode INT,
  UserID INT DEFAULT 0
);

-- the software installed on each system
CREATE TABLE installedapps (
  SiteID INT,
  SystemID INT,
  Code INT,
  SuiteCode INT DEFAULT 0
);

-- per system, whether the agent has taken a configuration (`value` names it; 24 the blacklist)
CREATE TABLE agent_xmpp_ackdetail (
  SiteID INT,
  SystemID INT,
  `value` INT,
  Status INT DEFAULT 0,
  ScheduleTime DATETIME
);

-- software metering policies (type 1) and install-blocker policies (type 2) with their processes
CREATE TABLE software_meter_policy_master (
  policy_id INT AUTO_INCREMENT PRIMARY KEY,
  siteid INT,
  manufacturer VARCHAR(255),
  policy_name VARCHAR(255),
  description VARCHAR(1000),
  is_normalized INT DEFAULT 0,
  is_suite INT DEFAULT 0,
  type INT DEFAULT 1,
  IsUserAccount INT DEFAULT 0
);

CREATE TABLE software_meter_policy_details (
  siteid INT,
  policy_id INT,
  process_name VARCHAR(255),
  is_metering_enabled INT DEFAULT 1,
  is_user_added INT DEFAULT 0,
  version VARCHAR(64),
  installer_type INT DEFAULT 0
);

DELIMITER //

-- Mode 4: the systems of the site in the host profiles p_ProfileIDs (imsprofilemaster TableID 27,
-- whose values list their systems, comma separated), with p_OSType '1' only the Windows ones,
-- returned in p_Systems as a comma list ('' for none). p_SchedularID is not used by mode 4.
CREATE PROCEDURE GetSystembasedschedularid(IN p_Mode INT, IN p_SiteID INT, IN p_ProfileIDs TEXT, IN p_SchedularID INT,
    IN p_OSType VARCHAR(8), OUT p_Systems TEXT)
BEGIN
  SET p_Systems = '';
  IF p_Mode = 4 THEN
    SELECT IFNULL(GROUP_CONCAT(DISTINCT i.SystemID ORDER BY i.SystemID), '') INTO p_Systems
      FROM inventorymaster i
      JOIN imsprofilemaster m ON m.SiteID = i.SiteID AND m.TableID = 27 AND FIND_IN_SET(m.ProfileID, p_ProfileIDs)
      JOIN imsprofilevalues v ON v.SiteID = m.SiteID AND v.ProfileID = m.ProfileID AND FIND_IN_SET(i.SystemID, v.ProfileValues)
     WHERE i.SiteID = p_SiteID AND (p_OSType <> '1' OR i.OSType LIKE '%Windows%');
  END IF;
END //

-- When the uninstallation of blacklisted software is on (BLACKLIST_SOFTWARE_UNINSTALLATION 1),
-- posts one job for the systems of the site (p_SystemID 0: every system) that have software
-- approved for uninstallation (softwaremaster.Approveforuninstallation 1) installed: a detail
-- row per system and software, job type 10059 for an uninstallation package id, else 10002 for
-- an uninstall string, retried p_RetryCount times. p_Systems returns the systems, '0' for none.
CREATE PROCEDURE PostSWUninstallJob(IN p_SiteID INT, IN p_SystemID INT, IN p_RetryCount INT, OUT p_Systems TEXT)
BEGIN
  DECLARE v_SchedularID INT;
  SET p_Systems = NULL;
  IF (SELECT SettingValue FROM configsettings WHERE SettingKey = 'BLACKLIST_SOFTWARE_UNINSTALLATION') = '1' THEN
    SELECT GROUP_CONCAT(DISTINCT a.SystemID ORDER BY a.SystemID) INTO p_Systems
      FROM installedapps a JOIN softwaremaster s ON s.SiteID = a.SiteID AND s.Code = a.Code
     WHERE a.SiteID = p_SiteID AND (p_SystemID = 0 OR a.SystemID = p_SystemID) AND s.Approveforuninstallation = 1;
  END IF;
  IF p_Systems IS NULL THEN
    SET p_Systems = '0';
  ELSE
    INSERT INTO jobsmaster (SiteID, JobName, JobDescription, JobScheduledType, ScheduledTime, MaxRetryCount, SelectedSites)
      VALUES (p_SiteID, 'Blacklisted Software Uninstallation', 'Uninstalls the blacklisted software', 0, NOW(), p_RetryCount, p_SiteID);
    SET v_SchedularID = LAST_INSERT_ID();
    INSERT INTO jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, UniqueKey)
    SELECT DISTINCT a.SiteID, v_SchedularID, IF(s.UnInstallationPackageIDOrString REGEXP '^[0-9]+$', 10059, 10002), a.SystemID,
           s.UnInstallationPackageIDOrString
      FROM installedapps a JOIN softwaremaster s ON s.SiteID = a.SiteID AND s.Code = a.Code
     WHERE a.SiteID = p_SiteID AND (p_SystemID = 0 OR a.SystemID = p_SystemID) AND s.Approveforuninstallation = 1;
  END IF;
END //

DELIMITER ;


-- ---------------------------------------------------------------- software metering (SoftwareMeteringAction)

-- the metering settings of usagefrequency, at the values its "default" restores, and the times
-- the profiles and policies last changed
INSERT INTO configsettings (SettingKey, SettingValue) VALUES
  ('SOFTWARE_METER_STATUS', '1'), ('SOFTWARE_METER_COLLECTION_TIME', '60'), ('SOFTWARE_METER_DATA_PURGE_INTERVAL', '180'),
  ('SOFTWARE_USAGE_SAMPLE_TIME', '90'), ('SOFTWARE_USAGE_FREQUENTLY', '50'), ('SOFTWARE_USAGE_RARELY', '10'),
  ('SOFTWARE_AUTO_APPROVE_UNINSTALLATION', '0'), ('SOFTWARE_UNINSTALL_GRACE_PERIOD', '7'),
  ('SWMETERING_PROFILE_LAST_UPDATED_TIME', '0000-00-00 00:00:00'), ('SWMETERING_POLICY_LAST_UPDATED_TIME', '0000-00-00 00:00:00');

-- per system and metering profile, whether the agent registered (and unregistered) it
CREATE TABLE softwaremeterstatusrecord (
  SiteID INT,
  SystemID INT,
  ProfileID INT,
  MofRegistrationStatus INT DEFAULT 0,
  MofUnRegistrationStatus INT DEFAULT 0
);

-- the processes metered for a software (Type 1)
CREATE TABLE softwaremeterinfo (
  SoftwareCode INT,
  ProcessName VARCHAR(255),
  ProductName VARCHAR(255),
  Description VARCHAR(1000),
  Type INT DEFAULT 1,
  SiteID INT
);

-- one row per use of an executable on a system (Type 1: metered use)
CREATE TABLE softwaremetersummary (
  SiteID INT,
  SystemID INT,
  FileCode INT,
  CreationDate DATETIME,
  User VARCHAR(255),
  Type INT DEFAULT 1
);

-- the installed products of the systems, with their uninstall identifiers
CREATE TABLE product (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  IdentifyingNumber VARCHAR(255),
  Version VARCHAR(64)
);

CREATE TABLE packagemaster (
  PackageID INT,
  SiteID INT,
  Name VARCHAR(255),
  Description VARCHAR(1000),
  Parameter VARCHAR(1000),
  MsiOrExe INT,
  FileCopyOrFolderCopy INT,
  CreationTime DATETIME,
  ModificationTime DATETIME,
  ApplicationName VARCHAR(255),
  ApplicationVersion VARCHAR(64),
  PRIMARY KEY (SiteID, PackageID)
);

-- per unused software on a system, the uninstall job posted for it (schedularid)
CREATE TABLE software_meter_frequency (
  SiteID INT,
  SystemID INT,
  SoftwareCode INT,
  SchedularID INT DEFAULT 0
);

CREATE TABLE jobnotificationprofile (
  OperationID INT,
  SiteID INT,
  NotifyID INT
);

-- e-mail rules of software metering; RuleName to NotifyID are read by position (3 to 7)
CREATE TABLE software_notification_rules (
  NotificationRuleID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  RuleName VARCHAR(255),
  Description VARCHAR(1000),
  RuleType INT DEFAULT 1,
  RuleValue TEXT,
  NotifyID INT DEFAULT 0,
  AlertType INT DEFAULT 1,
  IsEnabled INT DEFAULT 1
);

CREATE TABLE inventoryschedulerconfigmaster (
  ConfigProfileID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ConfigProfileName VARCHAR(255),
  IsEnabled INT DEFAULT 1
);

CREATE TABLE inventoryschedulerconfigdetails (
  Sno INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ConfigProfileID INT,
  InventoryType INT,
  SchedulerInfoID INT DEFAULT 0,
  InventoryPollInterval VARCHAR(16) DEFAULT '0',
  InventoryOnceScheduleTime DATETIME,
  LastSubmittedTime DATETIME,
  ScheduleType INT DEFAULT 0,
  isEnabled INT DEFAULT 0
);

-- one row per system and inventory type: when its inventory is collected next
CREATE TABLE inventoryschedulerdatatable (
  SiteID INT,
  SystemID INT,
  InventoryType INT,
  ScheduleTime DATETIME,
  IsScheduled INT DEFAULT 0,
  InventoryDataCollectionStatus INT DEFAULT 0,
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionTime DATETIME,
  DataCollectionAttemptTime DATETIME,
  ErrorDescription VARCHAR(1000)
);

DELIMITER //

-- Gives systems the inventory schedules of a profile (inventoryschedulerconfigdetails) for
-- the inventory types listed in p_Types ('0' for every type): mode 1 the systems listed in
-- p_Systems, mode 2 every system of the site on the profile, mode 3 both.
CREATE PROCEDURE DynamicSystemProfilemappingforInventory(IN p_Mode INT, IN p_SiteID INT, IN p_Systems TEXT, IN p_ProfileID INT, IN p_Types VARCHAR(64))
BEGIN
  DELETE d FROM inventoryschedulerdatatable d
    JOIN inventorymaster i ON i.SiteID = d.SiteID AND i.SystemID = d.SystemID
   WHERE d.SiteID = p_SiteID AND (p_Types = '0' OR FIND_IN_SET(d.InventoryType, p_Types))
     AND ((p_Mode IN (1, 3) AND FIND_IN_SET(i.SystemID, p_Systems)) OR (p_Mode IN (2, 3) AND i.configprofileid = p_ProfileID));
  INSERT INTO inventoryschedulerdatatable (SiteID, SystemID, InventoryType, ScheduleTime, IsScheduled)
  SELECT i.SiteID, i.SystemID, c.InventoryType, IF(c.ScheduleType = 0, c.InventoryOnceScheduleTime, NOW()), c.isEnabled
    FROM inventorymaster i
    JOIN inventoryschedulerconfigdetails c ON c.SiteID = i.SiteID AND c.ConfigProfileID = p_ProfileID
         AND (p_Types = '0' OR FIND_IN_SET(c.InventoryType, p_Types))
   WHERE i.SiteID = p_SiteID
     AND ((p_Mode IN (1, 3) AND FIND_IN_SET(i.SystemID, p_Systems)) OR (p_Mode IN (2, 3) AND i.configprofileid = p_ProfileID));
END //

DELIMITER ;


-- ---------------------------------------------------------------- managed and unmanaged nodes (UpdateMana_UnmanaNodes)

-- the host name ResetHostName gives a node: 1 its original host name, 2 its FQDN, 3 its system name
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('HOSTNAME_OPTION', '1');

CREATE TABLE assetmaster (
  AssetID INT AUTO_INCREMENT PRIMARY KEY,
  AssetNumber VARCHAR(255),
  ItemTypeID INT,
  Status INT DEFAULT 0,
  SystemID INT DEFAULT 0,
  SiteID INT
);

CREATE TABLE assethistory (
  HistoryID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  AssetID INT,
  ItemTypeID INT,
  OldValue VARCHAR(1000),
  NewValue VARCHAR(1000),
  ChangeType VARCHAR(255),
  TimePeriod DATETIME,
  ActionPerformedBy INT,
  FieldDisplayName VARCHAR(255),
  ChildOf INT DEFAULT 0
);

CREATE TABLE assetnotification_templatemaster (
  TemplateID INT AUTO_INCREMENT PRIMARY KEY,
  TemplateType INT,
  FixedTemplateType INT
);

CREATE TABLE assetmaildetails (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  AssetID INT,
  actionType INT,
  OldStatus VARCHAR(255),
  NewStatus VARCHAR(255),
  ActionPerformedBy INT,
  TimePeriod DATETIME
);

CREATE TABLE pingcollectiondetails (
  SystemID INT,
  SiteID INT,
  IsNodeDead INT DEFAULT 0,
  DeleteNodeResetTime DATETIME
);

CREATE TABLE perfcollectiondetails (
  SystemID INT,
  SiteID INT,
  PerfCollectionStatus INT DEFAULT 0,
  PerfLastCollectionTime DATETIME,
  PerfLastCollectionAttemptTime DATETIME,
  PerfErrorDescription VARCHAR(1000)
);

CREATE TABLE perfinstance_collectiondetails (
  SystemID INT,
  SiteID INT,
  CollectionStatus INT DEFAULT 0,
  LastCollectionTime DATETIME,
  LastCollectionAttemptTime DATETIME,
  ErrorDescription VARCHAR(1000)
);

CREATE TABLE loganalyzer_eventlogdetail (
  SystemID INT,
  SiteID INT,
  LogDataCollectionStatus INT DEFAULT 0,
  LogDataCollectionTime DATETIME,
  LogCollectionAttemptTime DATETIME,
  LogErrorDescription VARCHAR(1000)
);

CREATE TABLE hostcredentials (
  SystemID INT,
  SiteID INT,
  DatacollectionType INT,
  CredentialProfileID INT
);

-- the data collector (DCID) of each system
CREATE TABLE dcsystemmapping (
  DCID INT,
  SystemID INT,
  SiteID INT,
  IsCustomPoller INT DEFAULT 0
);

-- addresses queued for an on-demand discovery (PopulateOnDemandDiscRule)
CREATE TABLE ondemanddiscoveryrule (
  RuleID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  IPAddress VARCHAR(64),
  CredentialProfileID INT,
  DCID INT,
  DiscoveryType INT,
  Status INT DEFAULT 0,
  CreatedTime DATETIME
);

-- the systems each IT (baseline) rule was checked on; Status 1 when the system meets the rule
CREATE TABLE itrulebasedsystems (
  RuleID INT,
  SiteID INT,
  SystemID INT,
  Status INT DEFAULT 0
);

DELIMITER //

-- Removes what is collected and watched for a node: its performance, log and threshold
-- monitoring (mode 2 or 3: the node lost its licence); mode 0 (the node was deleted) also
-- its ping and inventory schedule rows and its systems of thresholds.
CREATE PROCEDURE DeleteNodeInfo(IN p_SiteID INT, IN p_SystemID INT, IN p_Mode INT)
BEGIN
  DELETE FROM perfcollectiondetails WHERE SiteID = p_SiteID AND SystemID = p_SystemID;
  DELETE FROM perfinstance_collectiondetails WHERE SiteID = p_SiteID AND SystemID = p_SystemID;
  DELETE FROM loganalyzer_eventlogdetail WHERE SiteID = p_SiteID AND SystemID = p_SystemID;
  DELETE FROM activethresholddetails WHERE SiteID = p_SiteID AND MonitoringID = p_SystemID;
  IF p_Mode = 0 THEN
    DELETE FROM pingcollectiondetails WHERE SiteID = p_SiteID AND SystemID = p_SystemID;
    DELETE FROM inventoryschedulerdatatable WHERE SiteID = p_SiteID AND SystemID = p_SystemID;
    DELETE FROM thresholdsystems WHERE SiteID = p_SiteID AND SystemInfo = p_SystemID;
  END IF;
END //

DELIMITER ;

DELIMITER //

-- Queues an on-demand discovery of the address by the site's data collector p_DCID with the
-- credential profile; p_Type is 1 for a node of collection type 7, else 0.
CREATE PROCEDURE PopulateOnDemandDiscRule(IN p_IPAddress VARCHAR(64), IN p_SiteID INT, IN p_CredentialProfileID INT, IN p_DCID INT, IN p_Type INT)
BEGIN
  INSERT INTO ondemanddiscoveryrule (SiteID, IPAddress, CredentialProfileID, DCID, DiscoveryType, Status, CreatedTime)
  VALUES (p_SiteID, p_IPAddress, p_CredentialProfileID, p_DCID, p_Type, 0, NOW());
END //

DELIMITER ;

DELIMITER //

-- The SystemIDs of the site (a comma list, NULL for none) whose check by any of the rules
-- listed in p_RuleIDs has the status p_Status (1 meets the rule); p_Mode 1.
CREATE PROCEDURE GetITRuleBasedSystemIDs(IN p_Mode INT, IN p_RuleIDs TEXT, IN p_SiteID INT, IN p_Status INT, OUT p_Result TEXT)
BEGIN
  SELECT GROUP_CONCAT(DISTINCT SystemID ORDER BY SystemID) INTO p_Result
    FROM itrulebasedsystems
   WHERE SiteID = p_SiteID AND FIND_IN_SET(RuleID, p_RuleIDs) AND Status = p_Status;
END //

DELIMITER ;



-- ---------------------------------------------------------------- patch management (PatchManagementController and its service)

-- the location tree a location belongs to (Locationviewmaster's key is LocationID and RootID)
ALTER TABLE locationviewmaster ADD COLUMN RootID INT DEFAULT 2;


CREATE TABLE masteragent (
  SiteID INT,
  SystemID INT,
  AgentType INT,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE imsagentdetails (
  SiteID INT,
  SystemID INT,
  AgentVersion VARCHAR(64),
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE operatingsystem (
  SiteID INT,
  SystemID INT,
  SystemBootTime DATETIME,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE jobstatusdetails (
  JobID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  SchedularID INT,
  JobTypeID INT
);

-- kinds of profile and their columns: 11-13 exclusion, critical and inclusion profiles of the
-- patch wizard, 14/15 its OS and third party patch policies (columns 69-71 the policy's
-- inclusion, exclusion and critical profiles, 346 enabled), 43/44 saved scan/deploy filters
CREATE TABLE imstablesmaster (
  TableID INT PRIMARY KEY,
  TableName VARCHAR(255)
);

CREATE TABLE imstablesdetail (
  ColumnID INT PRIMARY KEY,
  TableID INT,
  ColumnName VARCHAR(255)
);

INSERT INTO imstablesmaster (TableID, TableName) VALUES
  (11, 'Patch Exclusion Profiles'), (12, 'Patch Critical Profiles'), (13, 'Patch Inclusion Profiles'),
  (14, 'Patch Policies'), (15, 'Third Party Patch Policies'),
  (43, 'Patch Profile Custom Queries'), (44, 'Patch Profile Custom Queries');

INSERT INTO imstablesdetail (ColumnID, TableID, ColumnName) VALUES
  (69, 14, 'INCLUSION_PROFILES'), (70, 14, 'EXCLUSION_PROFILES'), (71, 14, 'CRITICAL_PROFILES'), (346, 14, 'IS_ENABLED'),
  (401, 43, 'PATCH_PAGE_TYPE'),
  (402, 43, 'PATCH_TYPE_VALUE'),
  (403, 43, 'ACCESS_TYPE'),
  (404, 43, 'PATCH_CREATED_BY'),
  (405, 43, 'PATCH_TYPE'),
  (406, 43, 'PATCH_PROFILE_NAME'),
  (407, 43, 'PATCH_PROFILE_DESCRIPTION'),
  (408, 43, 'PATCH_DEVICE_CATEGORY_ID'),
  (409, 43, 'PATCH_DOMAIN_NAME'),
  (410, 43, 'PATCH_OS'),
  (411, 43, 'PATCH_LOCATION_ID'),
  (412, 43, 'SITE_ID'),
  (413, 43, 'ORGANIZATION_UNIT'),
  (414, 43, 'PATCH_SCAN_TIME'),
  (415, 43, 'PATCH_TIME_SCALE'),
  (416, 43, 'PATCH_SYSTEM_TYPE'),
  (417, 43, 'SEARCH_FILTER'),
  (418, 43, 'SEARCH_FILTER_VALUE'),
  (419, 43, 'CRITERIA_ARR'),
  (420, 43, 'PATCH_ERROR_DESCRIPTION'),
  (421, 44, 'PATCH_PAGE_TYPE'),
  (422, 44, 'PATCH_TYPE_VALUE'),
  (423, 44, 'ACCESS_TYPE'),
  (424, 44, 'PATCH_CREATED_BY'),
  (425, 44, 'PATCH_TYPE'),
  (426, 44, 'PATCH_PROFILE_NAME'),
  (427, 44, 'PATCH_PROFILE_DESCRIPTION'),
  (428, 44, 'PATCH_DEVICE_CATEGORY_ID'),
  (429, 44, 'PATCH_DOMAIN_NAME'),
  (430, 44, 'PATCH_OS'),
  (431, 44, 'PATCH_LOCATION_ID'),
  (432, 44, 'SITE_ID'),
  (433, 44, 'ORGANIZATION_UNIT'),
  (434, 44, 'PATCH_SCAN_TIME'),
  (435, 44, 'PATCH_TIME_SCALE'),
  (436, 44, 'SEARCH_FILTER'),
  (437, 44, 'SEARCH_FILTER_VALUE'),
  (438, 44, 'CRITERIA_ARR'),
  (439, 44, 'PATCH_ERROR_DESCRIPTION');

-- lookup lists; TableID 196: the search filters of the vulnerabilities grid
CREATE TABLE lookuptablesdetail (
  TableID INT,
  Value INT,
  Meaning VARCHAR(255),
  StringValue VARCHAR(255)
);

INSERT INTO lookuptablesdetail (TableID, Value, Meaning, StringValue) VALUES
  (196, 1, 'CVE Number', 'CVE Number'), (196, 2, 'Product', 'Product'), (196, 3, 'Impact', 'Impact'),
  (196, 4, 'Severity', 'Severity'), (196, 5, 'Base Score', 'Base Score'), (196, 6, 'Temporal Score', 'Temporal Score'),
  (196, 7, 'KB Article', 'KBArticle');

-- TableID 200: the file extensions of the baseline software collection job (SoftwareManagement)
INSERT INTO lookuptablesdetail (TableID, Value, Meaning, StringValue) VALUES
  (200, 1, '.exe', '.exe'), (200, 2, '.msi', '.msi');

-- the grid columns each user has chosen (comma lists of column names)
CREATE TABLE servicereqmaster_lookup (
  UserName VARCHAR(255) PRIMARY KEY,
  PatchDeployColumnLookup VARCHAR(1000),
  PatchColumnLookup VARCHAR(1000),
  PatchScanLookup VARCHAR(1000)
);

CREATE TABLE cabfiledetails (
  SiteID INT PRIMARY KEY,
  Date DATETIME,
  Checksum VARCHAR(64)
);

-- Windows and third party patches (Product '0' EXE, '1' MSE, '2' MAC)
CREATE TABLE patch_details (
  SiteID INT,
  PatchID INT,
  KBArticleID VARCHAR(255),
  Title VARCHAR(1000),
  Description TEXT,
  BulletinID VARCHAR(64),
  UpdateClassification VARCHAR(255),
  Product VARCHAR(255),
  Severity VARCHAR(32),
  Size VARCHAR(32),
  ApprovalStatus INT DEFAULT 0,
  isTPPM INT DEFAULT 0,
  DatePosted DATETIME,
  DownloadStatus INT DEFAULT 0,
  UpdateID VARCHAR(255),
  PRIMARY KEY (SiteID, PatchID)
);

CREATE TABLE patch_downloads (
  SiteID INT,
  PatchID INT,
  DownloadURL VARCHAR(1000) DEFAULT '',
  PRIMARY KEY (SiteID, PatchID)
);

-- per system: the patches found (Installed 0 missing, 1 installed)
CREATE TABLE patch_report (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  Installed INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE patch_approval (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  ApprovalStatus INT,
  PRIMARY KEY (SiteID, SystemID, PatchID)
);

-- deploy jobs of Windows and third party patches; times are 'yyyy/mm/dd hh:mm:ss' text
CREATE TABLE patch_jobdetails (
  sno INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  PatchID INT,
  KBArticleID VARCHAR(255),
  InternalStatus INT DEFAULT 0,
  Status VARCHAR(1000) DEFAULT '',
  ScheduleTime VARCHAR(32),
  InitiatedTime VARCHAR(32),
  CompletionTime VARCHAR(32),
  Time VARCHAR(32),
  RebootRequired INT DEFAULT 0,
  ErrorDescription VARCHAR(1000) DEFAULT '',
  Retries INT DEFAULT 0,
  IsMasterAgentDownload INT DEFAULT 0
);

-- scans of Windows (patch_summary) and third party (tppm_patch_summary) patches; ScanType 0 offline, 1 online
CREATE TABLE patch_summary (
  sno INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  LastScanned VARCHAR(32) DEFAULT '',
  ScheduleTime VARCHAR(32) DEFAULT '',
  InitiatedTime VARCHAR(32) DEFAULT '',
  ScanResult VARCHAR(1000) DEFAULT '',
  Status INT DEFAULT 0,
  ScanType INT DEFAULT 0,
  AgentVersion VARCHAR(64),
  CheckSum VARCHAR(64)
);

CREATE TABLE tppm_patch_summary (
  sno INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  LastScanned VARCHAR(32) DEFAULT '',
  ScheduleTime VARCHAR(32) DEFAULT '',
  InitiatedTime VARCHAR(32) DEFAULT '',
  ScanResult VARCHAR(1000) DEFAULT '',
  Status INT DEFAULT 0,
  ScanType INT DEFAULT 0,
  AgentVersion VARCHAR(64)
);

-- Linux OS patches
CREATE TABLE pm_ostype (
  OSID INT PRIMARY KEY,
  OSType VARCHAR(255)
);

CREATE TABLE pm_mappedostype (
  SiteID INT,
  SystemID INT,
  OSID INT,
  IsCriticalSystem INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE pm_patchdetails (
  SiteID INT,
  PatchID INT,
  PackageName VARCHAR(255),
  Version VARCHAR(255),
  OSID INT,
  IsApproved INT DEFAULT 0,
  PRIMARY KEY (SiteID, PatchID)
);

CREATE TABLE pm_patchapproval (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  ApprovalStatus INT,
  PRIMARY KEY (SiteID, SystemID, PatchID)
);

-- ScanStatus the scan's text, ScanResult its code (1 done, -1 failed, else posted)
CREATE TABLE pm_scansummary (
  SiteID INT,
  SystemID INT,
  MissingPatches INT DEFAULT 0,
  ScanScheduledTime DATETIME,
  ScanInitiatedTime DATETIME,
  LastScannedTime DATETIME,
  ScanStatus VARCHAR(1000),
  ScanResult INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE pm_scandetails (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  IsInstalled INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE pm_deploysummary (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  DeployStatus INT,
  DeployScheduledTime DATETIME,
  DeployInitiatedTime DATETIME,
  DeployCompletionTime DATETIME,
  DeployResult VARCHAR(1000),
  MaxRetryCount INT DEFAULT 3,
  RetryCount INT DEFAULT 0,
  RetryInterval INT DEFAULT 15,
  IsMasterAgentDownload INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, PatchID)
);


-- ---------------------------------------------------------------- ITAM reports (ITAMReportService)
-- inventory and fault reports: the master row and its parameters (ParameterID: 1/2/3 column
-- label, field and table, 4 column header; 9 filter header, 5/6/10/7/8 its parts; 11 host,
-- 12 site; 16 custom query; 18/19/31 chart type, display and value; 20 time; 30 sub-type)
CREATE TABLE inventory_faultmanagement_reportmaster (
  ReportID INT AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(255),
  Description VARCHAR(1000) DEFAULT '',
  IsInbuiltReport INT DEFAULT 0,
  isEditable INT DEFAULT 1,
  ReportType INT,
  report_created_by INT
);

CREATE TABLE inventory_faultmanagement_reportdetails (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  ReportID INT,
  ParameterID INT,
  ParameterValue TEXT,
  ReferenceID INT DEFAULT 0
);

-- the report types of the lists ITAMReportDAO.getMapValues reads: ListID 1 IT automation, 2 patch, 3 other reports
CREATE TABLE inventory_faultmanagement_reporttypes (
  ListID INT,
  TypeID INT,
  TypeName VARCHAR(255)
);

CREATE TABLE saved_reports (
  Sno INT AUTO_INCREMENT PRIMARY KEY,
  ReportTitle VARCHAR(255),
  report_desc VARCHAR(1000) DEFAULT '',
  IsInbuiltReport INT DEFAULT 0,
  ReportTemplete VARCHAR(64),
  ReportCategory INT DEFAULT 1,
  AssetModuleID INT DEFAULT 0,
  create_by VARCHAR(255)
);

CREATE TABLE reporttable_lookup (
  ReportID INT
);

CREATE TABLE servicedesk_dashlets (
  ReportID INT
);

-- who may open a report: table_type 1 saved_reports, 0 the inventory and fault reports;
-- access_type 1 global role, 2 user, 3 asset role; access_value 0 for all;
-- access_permission 1 view, 2 edit, 3 delete (one row each)
CREATE TABLE reports_access_master (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  reportid INT,
  table_type INT,
  access_type INT,
  access_value INT,
  access_permission INT
);

CREATE TABLE userdetails (
  userid INT PRIMARY KEY,
  username VARCHAR(255),
  userstatus INT DEFAULT 0
);

CREATE TABLE usermgmt_master (
  userid INT PRIMARY KEY,
  fullname VARCHAR(255)
);

-- the access types of the reports' access control
CREATE TABLE usermgmt_details (
  accessid INT PRIMARY KEY,
  accesstype VARCHAR(255)
);

-- a user's roles: RoleType 0 global role, 1 asset role
CREATE TABLE usermgmt_userroles (
  UserID INT,
  RoleID INT,
  RoleType INT
);

-- the sites a user may not see (Sapphire.getSiteAccess)
CREATE TABLE usermgmt_restrictedsites (
  UserID INT,
  SiteID INT
);

CREATE TABLE asset_module_master (
  ModuleID INT PRIMARY KEY,
  ModuleName VARCHAR(255),
  IsVisible INT DEFAULT 1
);

CREATE TABLE asset_inv_querybuilder (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  DisplayName VARCHAR(255),
  type INT
);

CREATE TABLE itbaselinerulesmaster (
  RuleID INT PRIMARY KEY,
  RuleName VARCHAR(255)
);

CREATE TABLE perf_poller (
  PollerID INT,
  SiteID INT
);

CREATE TABLE pollercategorydetails (
  PollerID INT,
  OriginalPollerGroupID INT
);

CREATE TABLE performanceschemamap (
  PollerID INT,
  PerformanceConfigID INT
);

CREATE TABLE devicetypes (
  DeviceID INT PRIMARY KEY
);

CREATE TABLE performanceconfigmap (
  DeviceID INT,
  PerformanceConfigID INT,
  DeviceCategoryID INT
);

CREATE TABLE resource_details (
  resourceid INT PRIMARY KEY,
  resourcename VARCHAR(255),
  SiteID INT
);

CREATE TABLE resourcepollermapping (
  resourceid INT,
  PollerID INT
);


-- ---------------------------------------------------------------- log search (ESUtil)
-- the Elasticsearch server of each site's log analyzer (a server install reads the first row)
CREATE TABLE loganalyzer_outputsettings (
  siteId INT PRIMARY KEY,
  eshostname VARCHAR(255),
  esclustername VARCHAR(255)
);


-- ---------------------------------------------------------------- the agent's CVE worker (CVEDetailsEngineWorkerThread)

DELIMITER //

-- The run of schedule p_SchedularInfoID (schedularmaster) that is due after its last submission
-- p_LastSubmittedTime, as "<time>|<flag>": flag 1 when a repeating schedule is due (the latest
-- time due, so runs missed while nothing polled are posted once), 0 when a schedule that runs once
-- (ScheduleType 'once', or p_JobScheduledType other than 1) is due, 2 when its next time is still
-- ahead, -1 when it has no further run. A repeating schedule runs from StartTime every
-- ScheduleValue (default 1) hours, days, weeks or months for ScheduleType hourly, daily, weekly or
-- monthly.
CREATE FUNCTION GetNextScheduleTime(p_SchedularInfoID INT, p_LastSubmittedTime VARCHAR(32), p_JobScheduledType INT, p_SiteID INT)
RETURNS VARCHAR(64)
READS SQL DATA
BEGIN
  DECLARE v_Type VARCHAR(32);
  DECLARE v_Every INT DEFAULT 1;
  DECLARE v_Start DATETIME;
  DECLARE v_Last DATETIME DEFAULT NULLIF(p_LastSubmittedTime, '');
  DECLARE v_Due DATETIME;
  DECLARE v_Next DATETIME;
  SELECT lower(ScheduleType), IF(ScheduleValue REGEXP '^[1-9][0-9]*$', ScheduleValue, 1), StartTime
    INTO v_Type, v_Every, v_Start
    FROM schedularmaster WHERE SchedularInfoID = p_SchedularInfoID AND SiteID = p_SiteID LIMIT 1;
  IF v_Start IS NULL THEN
    RETURN '|-1';
  END IF;
  IF v_Type = 'once' OR p_JobScheduledType <> 1 THEN
    IF v_Last IS NOT NULL AND v_Last >= v_Start THEN
      RETURN '|-1';
    END IF;
    RETURN CONCAT(v_Start, IF(v_Start > NOW(), '|2', '|0'));
  END IF;
  IF v_Start > NOW() THEN
    RETURN CONCAT(v_Start, '|2');
  END IF;
  CASE v_Type
    WHEN 'hourly' THEN
      SET v_Due = v_Start + INTERVAL TIMESTAMPDIFF(HOUR, v_Start, NOW()) DIV v_Every * v_Every HOUR;
      SET v_Next = v_Due + INTERVAL v_Every HOUR;
    WHEN 'daily' THEN
      SET v_Due = v_Start + INTERVAL TIMESTAMPDIFF(DAY, v_Start, NOW()) DIV v_Every * v_Every DAY;
      SET v_Next = v_Due + INTERVAL v_Every DAY;
    WHEN 'weekly' THEN
      SET v_Due = v_Start + INTERVAL TIMESTAMPDIFF(WEEK, v_Start, NOW()) DIV v_Every * v_Every WEEK;
      SET v_Next = v_Due + INTERVAL v_Every WEEK;
    WHEN 'monthly' THEN
      SET v_Due = v_Start + INTERVAL TIMESTAMPDIFF(MONTH, v_Start, NOW()) DIV v_Every * v_Every MONTH;
      SET v_Next = v_Due + INTERVAL v_Every MONTH;
    ELSE
      RETURN '|-1';
  END CASE;
  IF v_Last IS NOT NULL AND v_Last >= v_Due THEN
    RETURN CONCAT(v_Next, '|2');
  END IF;
  RETURN CONCAT(v_Due, '|1');
END //

DELIMITER ;
