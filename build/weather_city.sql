-- Source of src/main/assets/weather_city.db (see README): the countries and cities the weather city list offers.
PRAGMA user_version = 1;
CREATE TABLE Country (countryid INTEGER PRIMARY KEY, namech TEXT, nameen TEXT, enfirst TEXT, continent INTEGER);
CREATE TABLE City (id INTEGER PRIMARY KEY, countryid INTEGER, namech TEXT, nameen TEXT);
INSERT INTO Country VALUES (1, '中国', 'China', 'C', 1), (2, '日本', 'Japan', 'J', 1), (3, '英国', 'United Kingdom', 'U', 2),
    (5, '法国', 'France', 'F', 2), (7, '美国', 'United States', 'U', 3);
INSERT INTO City VALUES (101, 1, '北京', 'Beijing'), (102, 1, '上海', 'Shanghai'), (103, 1, '广州', 'Guangzhou'), (104, 1, '深圳', 'Shenzhen'),
    (201, 2, '东京', 'Tokyo'), (202, 2, '大阪', 'Osaka'), (301, 3, '伦敦', 'London'), (302, 3, '曼彻斯特', 'Manchester'),
    (501, 5, '巴黎', 'Paris'), (502, 5, '里昂', 'Lyon'), (701, 7, '纽约', 'New York'), (702, 7, '洛杉矶', 'Los Angeles');
