create table orders (item varchar(64));
