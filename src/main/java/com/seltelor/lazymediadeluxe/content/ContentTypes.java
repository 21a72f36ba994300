package com.seltelor.lazymediadeluxe.content;

import java.io.Serializable;

public class ContentTypes {

    //Тип кодировки
    public enum EncodeMode {
        none,
        encode_utf,
        encode_1251
    }

    //Тип элемента содержимого: папка или файл
    public enum EntryType implements Serializable{folder, file}

    //Группа содержимого
    public enum ContentGroup {universal, films, cartoon, anime, doc_book, music, app};

    //Тип медиафайла
    public enum MediaType {video, audio, photo, torrentlist};

}
