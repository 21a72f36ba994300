/*
 * Holds the parsed movie-info JSON that MovieInfoTask receives. Gson matches each field by its
 * SerializedName key, and the nested classes hold the rating, crew lists and screenshots. Missing
 * keys leave fields null. Numeric-looking values such as year, duration and ratings are kept as
 * strings.
 */
package com.seltelor.lazymediadeluxe.kinopoisk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieInfo {

    /**
     * Gson fills these fields by key. MovieInfoTask builds Gson without the Expose-only filter, so
     * the Expose marks do not limit which fields are read.
     */
    @SerializedName("name_ru")
    @Expose
    public String nameRu;
    @SerializedName("year")
    @Expose
    public String year;
    @SerializedName("country")
    @Expose
    public String country;
    @SerializedName("genre")
    @Expose
    public String genre;
    @SerializedName("premier")
    @Expose
    public String premiere;
    /**
     * Declared as Object, so Gson stores whatever JSON type arrives, such as a string, number,
     * list or map. Callers must check the type before use.
     */
    @SerializedName("premier_rus")
    @Expose
    public Object premiereRus;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("trivia")
    @Expose
    public String trivia;
    @SerializedName("poster_film_big")
    @Expose
    public String posterBig;
    @SerializedName("poster_film_small")
    @Expose
    public String posterSmall;
    /**
     * Object for the same reason as premiereRus. An absent trailer yields null.
     */
    @SerializedName("trailer")
    @Expose
    public Object trailer;
    @SerializedName("trailer_duration")
    @Expose
    public Object trailerDuration;
    @SerializedName("age_limit")
    @Expose
    public String ageLimit;
    @SerializedName("time_film")
    @Expose
    public String duration;
    /**
     * A nested object with the IMDb and site ratings, both kept as strings.
     */
    @SerializedName("rating")
    @Expose
    public Rating rating;
    @SerializedName("studio")
    @Expose
    public String studio;
    /**
     * The JSON key is "creators". Each role maps to its own list of Person, and any list is null
     * when its key is missing.
     */
    @SerializedName("creators")
    @Expose
    public Crew crew;
    /**
     * Stays null when the JSON has no screenshot list, so it must be checked before iterating.
     */
    @SerializedName("screen_film")
    @Expose
    public List<Screenshot> screens = null;

    public class Screenshot {

        @SerializedName("preview")
        @Expose
        public String preview;

    }

    /**
     * One crew member's Russian name and photo value, exactly as the JSON gives them.
     */
    public class Person {

        @SerializedName("name_person_ru")
        @Expose
        public String name;
        @SerializedName("photos_person")
        @Expose
        public String photos;

    }

    public class Crew {

        @SerializedName("director")
        @Expose
        public List<Person> directors;
        @SerializedName("actor")
        @Expose
        public List<Person> actors;
        @SerializedName("producer")
        @Expose
        public List<Person> producers;
        @SerializedName("writer")
        @Expose
        public List<Person> writers;
        @SerializedName("operator")
        @Expose
        public List<Person> operators;
    }

    public class Rating {

        @SerializedName("imdb")
        @Expose
        public String imdb;
        @SerializedName("kp_rating")
        @Expose
        public String kpRating;

    }

}
