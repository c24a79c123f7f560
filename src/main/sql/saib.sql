-- saib.sql: the app's lookup lists (the build turns this file into assets/saib.db with python3 sqlite3;
-- DatabaseHelper copies that file onto the device). English names only: no code reads another name.
--
-- Rules for the Navigator.load* methods that read these tables:
--  * No table holds a "Select ..." row. Every list the app shows starts with a placeholder at
--    position 0 (SearchActivity skips city position 0, AddEditProfile treats id "-100" and
--    position 0 as "nothing chosen"), so each load* first adds id "-100" with the label
--    R.string.select + " " + the list's word, exactly as ApiClient does for institutes and metadata,
--    then the rows below in the given ORDER BY.
--  * Ids are read as text (cursor.getString), so 1 becomes "1".
--  * The careers server stand-in (stubs/server/resources/careers-data.json) uses these same ids.

-- Countries. Navigator.loadCountries -> countryIds / countryNames, ORDER BY CountryId.
-- Id 86 is Saudi Arabia (ApiClient/AddEditProfile test "86"); id 114 gets the "State" label.
CREATE TABLE COUNTRIES(CountryId INTEGER PRIMARY KEY, CountryName TEXT);
INSERT INTO COUNTRIES(CountryId, CountryName) VALUES (1, 'Pakistan');
INSERT INTO COUNTRIES(CountryId, CountryName) VALUES (86, 'Saudi Arabia');
INSERT INTO COUNTRIES(CountryId, CountryName) VALUES (114, 'United States');

-- Cities of one country. Navigator.loadCities(countryId) -> cityIds / cityLabels,
-- WHERE CountryId = ? ORDER BY CityName.
CREATE TABLE CITIES(CityId INTEGER PRIMARY KEY, CityName TEXT, CountryId INTEGER DEFAULT 1);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (1, 'Karachi', 1);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (2, 'Lahore', 1);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (3, 'Islamabad', 1);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (11, 'Riyadh', 86);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (12, 'Jeddah', 86);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (13, 'Dammam', 86);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (21, 'California', 114);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (22, 'New York', 114);
INSERT INTO CITIES(CityId, CityName, CountryId) VALUES (23, 'Texas', 114);

-- Dialling code of a country (the first part of a stored mobile "code.prefix.number").
-- Navigator.getPhoneCode(countryId): SELECT PhoneCode WHERE CountryId = ? ("" when none).
CREATE TABLE PHONE_CODES(CountryId INTEGER PRIMARY KEY, PhoneCode TEXT);
INSERT INTO PHONE_CODES(CountryId, PhoneCode) VALUES (1, '92');
INSERT INTO PHONE_CODES(CountryId, PhoneCode) VALUES (86, '966');
INSERT INTO PHONE_CODES(CountryId, PhoneCode) VALUES (114, '1');

-- Mobile network prefixes of a country (the middle part). Navigator.loadMobileCodes(countryId)
-- -> mobileCodes (labels only), WHERE CountryId = ? ORDER BY MobileCode. A country without rows
-- leaves only the placeholder, so AddEditProfile hides the prefix spinner (size 1).
CREATE TABLE MOBILE_CODES(CountryId INTEGER, MobileCode TEXT);
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (1, '300');
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (1, '321');
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (1, '333');
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (1, '345');
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (86, '50');
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (86, '55');
INSERT INTO MOBILE_CODES(CountryId, MobileCode) VALUES (86, '56');

-- Salutations ("salutation" profile dropdown). Navigator.loadSalutations -> salutationValues /
-- salutationLabels, ORDER BY SalutationId.
CREATE TABLE SALUTATIONS(SalutationId INTEGER PRIMARY KEY, SalutationName TEXT);
INSERT INTO SALUTATIONS(SalutationId, SalutationName) VALUES (1, 'Mr.');
INSERT INTO SALUTATIONS(SalutationId, SalutationName) VALUES (2, 'Mrs.');
INSERT INTO SALUTATIONS(SalutationId, SalutationName) VALUES (3, 'Ms.');
INSERT INTO SALUTATIONS(SalutationId, SalutationName) VALUES (4, 'Dr.');

-- Genders. Navigator.loadGenders, ORDER BY GenderId.
CREATE TABLE GENDERS(GenderId INTEGER PRIMARY KEY, GenderName TEXT);
INSERT INTO GENDERS(GenderId, GenderName) VALUES (1, 'Male');
INSERT INTO GENDERS(GenderId, GenderName) VALUES (2, 'Female');

-- Marital statuses. Navigator.loadMaritalStatuses, ORDER BY MaritalStatusId.
CREATE TABLE MARITAL_STATUSES(MaritalStatusId INTEGER PRIMARY KEY, MaritalStatusName TEXT);
INSERT INTO MARITAL_STATUSES(MaritalStatusId, MaritalStatusName) VALUES (1, 'Single');
INSERT INTO MARITAL_STATUSES(MaritalStatusId, MaritalStatusName) VALUES (2, 'Married');
INSERT INTO MARITAL_STATUSES(MaritalStatusId, MaritalStatusName) VALUES (3, 'Divorced');
INSERT INTO MARITAL_STATUSES(MaritalStatusId, MaritalStatusName) VALUES (4, 'Widowed');

-- Industries ("industry" dropdown). Navigator.loadIndustries -> industryIds / industryLabels,
-- ORDER BY IndustryId.
CREATE TABLE INDUSTRIES(IndustryId INTEGER PRIMARY KEY, IndustryName TEXT);
INSERT INTO INDUSTRIES(IndustryId, IndustryName) VALUES (1, 'Banking');
INSERT INTO INDUSTRIES(IndustryId, IndustryName) VALUES (2, 'Information Technology');
INSERT INTO INDUSTRIES(IndustryId, IndustryName) VALUES (3, 'Telecommunication');
INSERT INTO INDUSTRIES(IndustryId, IndustryName) VALUES (4, 'Education');
INSERT INTO INDUSTRIES(IndustryId, IndustryName) VALUES (5, 'Healthcare');

-- Functional areas. Navigator.loadFunctionalAreas, ORDER BY FunctionalAreaId.
CREATE TABLE FUNCTIONAL_AREAS(FunctionalAreaId INTEGER PRIMARY KEY, FunctionalAreaName TEXT);
INSERT INTO FUNCTIONAL_AREAS(FunctionalAreaId, FunctionalAreaName) VALUES (1, 'Accounts and Finance');
INSERT INTO FUNCTIONAL_AREAS(FunctionalAreaId, FunctionalAreaName) VALUES (2, 'Software Development');
INSERT INTO FUNCTIONAL_AREAS(FunctionalAreaId, FunctionalAreaName) VALUES (3, 'Sales and Marketing');
INSERT INTO FUNCTIONAL_AREAS(FunctionalAreaId, FunctionalAreaName) VALUES (4, 'Human Resources');
INSERT INTO FUNCTIONAL_AREAS(FunctionalAreaId, FunctionalAreaName) VALUES (5, 'Customer Service');

-- Career levels ("career_level" dropdown). Navigator.loadCareerLevels -> careerLevelIds /
-- careerLevelLabels, ORDER BY CareerLevelId.
CREATE TABLE CAREER_LEVELS(CareerLevelId INTEGER PRIMARY KEY, CareerLevelName TEXT);
INSERT INTO CAREER_LEVELS(CareerLevelId, CareerLevelName) VALUES (1, 'Entry Level');
INSERT INTO CAREER_LEVELS(CareerLevelId, CareerLevelName) VALUES (2, 'Experienced Professional');
INSERT INTO CAREER_LEVELS(CareerLevelId, CareerLevelName) VALUES (3, 'Department Head');
INSERT INTO CAREER_LEVELS(CareerLevelId, CareerLevelName) VALUES (4, 'Executive');

-- Years of experience. Navigator.loadExperience -> experienceIds / experienceLabels,
-- ORDER BY ExperienceId. With the placeholder at position 0, position n + 1 is n years, so
-- SearchActivity (selectedYears + 1, slider 0..16) reads n years; 16 is the "15+" step.
-- The label goes to the server as "we" (it reads the leading number).
CREATE TABLE EXPERIENCE(ExperienceId INTEGER PRIMARY KEY, ExperienceName TEXT);
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (0, '0');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (1, '1');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (2, '2');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (3, '3');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (4, '4');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (5, '5');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (6, '6');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (7, '7');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (8, '8');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (9, '9');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (10, '10');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (11, '11');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (12, '12');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (13, '13');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (14, '14');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (15, '15');
INSERT INTO EXPERIENCE(ExperienceId, ExperienceName) VALUES (16, '15+');

-- Years for education dates ("eduYear" dropdown; the year is both id and label): the first
-- one. Navigator.loadYears counts on from it to the current year, newest first.
CREATE TABLE YEARS(Year INTEGER PRIMARY KEY);
INSERT INTO YEARS(Year) VALUES (2000);

-- Languages (languages page). Navigator.loadLanguages -> languageIds / languageLabels,
-- ORDER BY LanguageId.
CREATE TABLE LANGUAGES(LanguageId INTEGER PRIMARY KEY, LanguageName TEXT);
INSERT INTO LANGUAGES(LanguageId, LanguageName) VALUES (1, 'English');
INSERT INTO LANGUAGES(LanguageId, LanguageName) VALUES (2, 'Urdu');
INSERT INTO LANGUAGES(LanguageId, LanguageName) VALUES (3, 'Arabic');
INSERT INTO LANGUAGES(LanguageId, LanguageName) VALUES (4, 'French');

-- Language levels. Navigator.loadLanguageLevels -> languageLevelLabels, ORDER BY LevelId.
-- AddEditProfile sends the spinner position as lang_level, so LevelId = position and
-- Navigator.getLanguageLevel(level) is the label at that position.
CREATE TABLE LANGUAGE_LEVELS(LevelId INTEGER PRIMARY KEY, LevelName TEXT);
INSERT INTO LANGUAGE_LEVELS(LevelId, LevelName) VALUES (1, 'Basic');
INSERT INTO LANGUAGE_LEVELS(LevelId, LevelName) VALUES (2, 'Intermediate');
INSERT INTO LANGUAGE_LEVELS(LevelId, LevelName) VALUES (3, 'Fluent');
INSERT INTO LANGUAGE_LEVELS(LevelId, LevelName) VALUES (4, 'Native');

-- Result types ("eduGradeType" dropdown; the code tests the id "GPA").
-- Navigator.loadResultTypes -> resultTypeIds / resultTypeLabels, ORDER BY rowid.
CREATE TABLE RESULT_TYPES(ResultTypeId TEXT PRIMARY KEY, ResultTypeName TEXT);
INSERT INTO RESULT_TYPES(ResultTypeId, ResultTypeName) VALUES ('GPA', 'GPA');
INSERT INTO RESULT_TYPES(ResultTypeId, ResultTypeName) VALUES ('Percentage', 'Percentage');
INSERT INTO RESULT_TYPES(ResultTypeId, ResultTypeName) VALUES ('Division', 'Division');

-- What a GPA is out of ("eduGradeOutOf" dropdown; id and label both parse as the number).
-- Navigator.loadResultOutOf -> resultOutOfIds / resultOutOfLabels, ORDER BY OutOfId.
CREATE TABLE RESULT_OUT_OF(OutOfId INTEGER PRIMARY KEY, OutOfName TEXT);
INSERT INTO RESULT_OUT_OF(OutOfId, OutOfName) VALUES (4, '4');
INSERT INTO RESULT_OUT_OF(OutOfId, OutOfName) VALUES (5, '5');

-- Result values ("eduGradeVal" dropdown). Navigator.loadResultValues(type, outOf) ->
-- resultValueIds / resultValueLabels: WHERE ResultType = ? AND (OutOf = ? OR OutOf = 0)
-- ORDER BY rowid. GPA rows belong to one out-of; OutOf 0 rows (the other types) belong to every
-- out-of, since callers pass 5 or 0 for them.
CREATE TABLE RESULT_VALUES(ResultType TEXT, OutOf INTEGER, ResultValueId TEXT, ResultValueName TEXT);
INSERT INTO RESULT_VALUES(ResultType, OutOf, ResultValueId, ResultValueName) VALUES
  ('GPA', 4, '2.0', '2.0'), ('GPA', 4, '2.5', '2.5'), ('GPA', 4, '3.0', '3.0'),
  ('GPA', 4, '3.5', '3.5'), ('GPA', 4, '4.0', '4.0'),
  ('GPA', 5, '2.0', '2.0'), ('GPA', 5, '2.5', '2.5'), ('GPA', 5, '3.0', '3.0'),
  ('GPA', 5, '3.5', '3.5'), ('GPA', 5, '4.0', '4.0'), ('GPA', 5, '4.5', '4.5'),
  ('GPA', 5, '5.0', '5.0'),
  ('Percentage', 0, '40-49', '40% - 49%'), ('Percentage', 0, '50-59', '50% - 59%'),
  ('Percentage', 0, '60-69', '60% - 69%'), ('Percentage', 0, '70-79', '70% - 79%'),
  ('Percentage', 0, '80-100', '80% - 100%'),
  ('Division', 0, '1', 'First Division'), ('Division', 0, '2', 'Second Division'),
  ('Division', 0, '3', 'Third Division');

-- Skills for the skills page. Navigator.searchSkills(text): WHERE SkillName LIKE ? with
-- text + '%' ORDER BY SkillName -> foundSkillNames = SkillName, foundSkillIds = SkillId (sent as
-- skill_id), foundSkillTypes = SkillType (sent as skill_type); AddEditProfile reads them by that index.
CREATE TABLE SKILLS(SkillId INTEGER PRIMARY KEY, SkillName TEXT, SkillType TEXT);
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (1, 'Java', 'it');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (2, 'JavaScript', 'it');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (3, 'SQL', 'it');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (4, 'Python', 'it');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (5, 'Accounting', 'biz');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (6, 'Auditing', 'biz');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (7, 'Sales', 'biz');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (8, 'Marketing', 'biz');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (9, 'Communication', 'soft');
INSERT INTO SKILLS(SkillId, SkillName, SkillType) VALUES (10, 'Leadership', 'soft');
