-- Sample Greek-Russian dictionary: the data of stubs/server/dictserver/DictionaryServer.java,
-- which builds dict.db from it. One statement ends each line that ends with ';'.
-- dictionary.parentid is the structure section, and the sections are numbered so that it is also
-- the direction: section 1 holds direction 1 (Greek-Russian), section 2 direction 2.
-- descrblob is the article's HTML as UTF-8.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descrblob BLOB, parentid INTEGER, direction INTEGER, ordernum INTEGER);
INSERT INTO dictionary VALUES
(1, 'σπίτι', 'σπίτι', CAST('<h2>σπίτι</h2><p>{n} дом, жилище: <i>το σπίτι μου</i> — мой дом</p>' AS BLOB), 1, 1, 0),
(2, 'γάτα', 'γάτα', CAST('<p>{f} <a href="javascript:alert(''кошка'')">кошка</a>, кот</p>' AS BLOB), 1, 1, 0),
(3, 'σκύλος', 'σκύλος', CAST('<p>{m} <a href="javascript:alert(''собака'')">собака</a>, пёс</p>' AS BLOB), 1, 1, 0),
(4, 'καλός', 'καλός', CAST('<p>1. хороший: <i>καλό βιβλίο</i> — хорошая книга</p><p>2. добрый</p><p>a) о человеке: <i>καλός άνθρωπος</i> — добрый человек</p><p>b) в пожеланиях: <i>καλή τύχη</i> — удачи</p>' AS BLOB), 1, 1, 0),
(5, 'καλημέρα', 'καλημέρα', CAST('<p><a href="javascript:alert(''доброе утро'')">доброе утро</a>!</p>' AS BLOB), 1, 1, 0),
(6, 'καλησπέρα', 'καλησπέρα', CAST('<p>добрый вечер!</p>' AS BLOB), 1, 1, 0),
(7, 'καλή νύχτα', 'καλή νύχτα', CAST('<p>спокойной ночи!</p>' AS BLOB), 1, 1, 0),
(8, 'дом', 'дом', CAST('<p>1. το <a href="javascript:alert(''σπίτι'')">σπίτι</a></p><p>2. η κατοικία</p>' AS BLOB), 2, 2, 0),
(9, 'кошка', 'кошка', CAST('<p>η γάτα</p>' AS BLOB), 2, 2, 0),
(10, 'собака', 'собака', CAST('<p>ο σκύλος</p>' AS BLOB), 2, 2, 0),
(11, 'добрый', 'добрый', CAST('<p>1. καλός, ευγενικός</p><p>2. в приветствиях:</p><p>a) доброе утро — καλημέρα</p><p>b) добрый вечер — καλησπέρα</p>' AS BLOB), 2, 2, 0),
(12, 'доброе утро', 'доброе утро', CAST('<p>καλημέρα!</p>' AS BLOB), 2, 2, 0),
(13, 'добрый вечер', 'добрый вечер', CAST('<p>καλησπέρα!</p>' AS BLOB), 2, 2, 0),
(14, 'спокойной ночи', 'спокойной ночи', CAST('<p>καλή νύχτα!</p>' AS BLOB), 2, 2, 0);
CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT);
INSERT INTO words VALUES (1, 'σπίτι'), (2, 'γάτα'), (3, 'σκύλος'), (4, 'καλός'), (5, 'καλημέρα'), (6, 'καλησπέρα'), (7, 'καλή'), (8, 'νύχτα'),
(9, 'дом'), (10, 'кошка'), (11, 'собака'), (12, 'добрый'), (13, 'доброе'), (14, 'утро'), (15, 'вечер'), (16, 'спокойной'), (17, 'ночи');
CREATE TABLE wordsindex (wordid INTEGER, articleid INTEGER);
INSERT INTO wordsindex VALUES (1, 1), (2, 2), (3, 3), (4, 4), (5, 5), (6, 6), (7, 7), (8, 7),
(9, 8), (10, 9), (11, 10), (12, 11), (13, 12), (14, 12), (12, 13), (15, 13), (16, 14), (17, 14);
CREATE TABLE structure (_id INTEGER PRIMARY KEY, parentid INTEGER, name TEXT, casename TEXT, ordernum INTEGER);
INSERT INTO structure VALUES (3, 0, 'ελληνορωσικό λεξικό', 'Ελληνορωσικό λεξικό', 0),
(4, 3, 'λέξεις και φράσεις · слова и фразы', 'Λέξεις και φράσεις · Слова и фразы', 0),
(1, 4, 'ελληνικά – русский', 'Ελληνικά – Русский', 1),
(2, 4, 'русский – ελληνικά', 'Русский – Ελληνικά', 2);
CREATE TABLE structwords (_id INTEGER PRIMARY KEY, word TEXT);
INSERT INTO structwords VALUES (1, 'ελληνικά'), (2, 'русский'), (3, 'λέξεις'), (4, 'φράσεις'), (5, 'слова'), (6, 'фразы');
CREATE TABLE structwordsindex (wordid INTEGER, structid INTEGER);
INSERT INTO structwordsindex VALUES (1, 1), (2, 1), (1, 2), (2, 2), (3, 4), (4, 4), (5, 4), (6, 4);
-- dictionary.id and editiondt: with them the app filters an index search by direction.
ALTER TABLE dictionary ADD COLUMN id INTEGER;
ALTER TABLE dictionary ADD COLUMN editiondt INTEGER;
UPDATE dictionary SET id = _id, editiondt = 0;
ALTER TABLE structure ADD COLUMN id INTEGER;
ALTER TABLE structure ADD COLUMN editiondt INTEGER;
UPDATE structure SET id = _id, editiondt = 0;
