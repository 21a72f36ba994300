/*
 * Holds the fixed catalogue of media servers and looks servers and their source items up for the
 * rest of the app. A static initializer builds ListConfigs from Templates, QueryParams and
 * FilterOptions, then wraps them with SourceItems and Sections into the Server array, which is
 * complete before any static method of the class can run. On first use, prepareInstance derives
 * from that array a map keyed by each server's source type, and getServer reads that map.
 * getAvailableServers narrows the array by each server's own enabled flag and a stored per-service
 * preference, and getPlaceSection scans every server's sections for a SourceItem id.
 */
package com.seltelor.mediaservices;

import android.content.Context;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.content.Category;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.FilterOption;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.QueryParam;
import com.seltelor.lazymediadeluxe.content.Section;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.content.SourceItem;
import com.seltelor.lazymediadeluxe.content.Template;
import com.seltelor.mediaservices.content.FILMIX_Article;
import com.seltelor.mediaservices.content.FILMIX_ListArticles;
import com.seltelor.mediaservices.content.KINOKIWI_Article;
import com.seltelor.mediaservices.content.KINOKIWI_ListArticles;
import com.seltelor.mediaservices.content.KINOKIWI_ListSet;
import com.seltelor.mediaservices.content.KINOKIWI_Set;
import com.seltelor.mediaservices.content.KINOKONG_Article;
import com.seltelor.mediaservices.content.KINOKONG_ListArticles;
import com.seltelor.mediaservices.content.TIVIO_Article;
import com.seltelor.mediaservices.content.TIVIO_ListArticles;
import com.seltelor.mediaservices.content.TORRENTINO_Article;
import com.seltelor.mediaservices.content.TORRENTINO_ListArticles;
import com.seltelor.mediaservices.content.TREETV_Article;
import com.seltelor.mediaservices.content.TREETV_ExtendedSettings;
import com.seltelor.mediaservices.content.TREETV_ListArticles;
import com.seltelor.mediaservices.content.TREETV_ListSet;
import com.seltelor.mediaservices.content.ZONA_Article;
import com.seltelor.mediaservices.content.ZONA_ListArticles;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static. The static initializer at the end of the class runs when the class is
 * first initialized, so sServers is filled before any of these methods can read it; that is why
 * getPlaceSection can iterate sServers without a null check.
 */
public class Services {

    /**
     * Set once by the static initializer. Its order, not ServerId order, is the order of every
     * iteration here: index 2 holds the kinokong server while ServerId ordinal 2 is tivio.
     * getAllServers hands out this array itself, so a write into it is seen by all later callers.
     */
    private static Server[] sServers;
    /**
     * Null until the first prepareInstance call; afterwards it maps each server's source type to
     * the same Server object held in sServers.
     */
    private static HashMap<ServerIds.ServerId, Server> sServersHash;

    /**
     * Builds the lookup map on the first call; later calls see a non-null map and return at once.
     * getAllServers and getServer call it themselves, so their callers need not.
     */
    public static void prepareInstance() {
        if (sServersHash == null) {
            sServersHash = new HashMap<>();
            // One map entry per server, keyed by its source type. The map holds the same Server
            // objects as the array.
            for (Server server : sServers) {
                // If two servers reported the same source type, the later one in sServers would
                // replace the earlier one here while the array kept both; with seven entries that
                // each report a distinct type, the map ends up with seven keys.
                sServersHash.put(server.getSourceType(), server);
            }
        }
    }

    /**
     * Ensures the lookup map exists as a side effect, then returns the shared registry array in
     * its declared order, including servers that are switched off by flag or preference.
     */
    public static Server[] getAllServers() {
        prepareInstance();
        return sServers;
    }

    /**
     * Keeps the servers that pass two checks in turn, the server's own isEnabled flag and the user
     * preference for that service, and preserves the order of sServers.
     */
    public static Server[] getAvailableServers() {

        // Fetched once and reused for every preference lookup in the loop.
        Context context = BaseApplication.getAppContext();
        // Collected in a list first because the number of passing servers is known only after the
        // loop ends.
        ArrayList<Server> result = new ArrayList<>();
        for (Server server : getAllServers()) {
            // A server whose flag is false is dropped without consulting preferences, so no
            // preference setting can bring it back.
            if (server.isEnabled()) {
                // The preference is looked up by the ServerId ordinal, so it depends on the
                // constant order in ServerId: the zona server is checked under 4 and the
                // torrentino server under 7.
                if (AppPreferences.isServiceEnabled(context, server.getSourceType().ordinal())) {
                    result.add(server);
                }
            }
        }
        // Copies into a new array on every call. Callers may change this array without touching
        // the registry, but the Server objects in it are still shared.
        Server[] resArray = new Server[result.size()];
        // Copies in list order, which follows the order of sServers.
        for (int i = 0; i < result.size(); i++) {
            resArray[i] = result.get(i);
        }
        // Returns an empty array, never null, when no server passes both checks.
        return resArray;
    }

    /**
     * Treats id as a ServerId ordinal, not as a position in getAllServers: getServer(2) looks up
     * the tivio constant although getAllServers()[2] is the kinokong server. An id below 0 or
     * above 7 throws ArrayIndexOutOfBoundsException from the values() array.
     */
    public static Server getServer(int id) {
        // values() returns a new array on each call, indexed by ordinal.
        return getServer(ServerIds.ServerId.values()[id]);
    }

    public static Server getServer(ServerIds.ServerId serverId) {
        // Needed because the map is built lazily; without it the first lookup would dereference a
        // null map.
        prepareInstance();
        // Returns null when no server in sServers reports that source type, as HashMap.get does
        // for a missing key; none of the seven Server entries is constructed with
        // ServerId.movies123.
        return sServersHash.get(serverId);
    }

    /**
     * Finds the server, section and source item that own a SourceItem id by scanning servers, then
     * their sections, then each section's options, and returns the first match in that order. Ids
     * are grouped in blocks per server (1xx treetv, 2xx filmix, 3xx kinokiwi, 4xx tivio, 5xx zona,
     * 7xx kinokong, 8xx torrentino) and must stay unique across all servers, or a later owner of a
     * repeated id can never be found. For id 502 the scan passes the first four servers and
     * returns zona's section with its serial item.
     */
    public static Selection getPlaceSection(int id) {
        // Stays null; every match returns from inside the loops.
        Selection result = null;
        // Reads sServers directly without prepareInstance, since only the array is needed and the
        // static initializer has already filled it.
        for (Server server : sServers) {
            for (Section section : server.getGroups()) {
                for (SourceItem item : section.getOptions()) {
                    if (item.getId() == id) {
                        // A new Selection is built on each match; the Server, Section and
                        // SourceItem in it are the registry's own objects.
                        return new Selection(server, section, item);
                    }
                }
            }
        }
        // Reached only when no option matched; for example, id 203 lies in the filmix block but no
        // item carries it, so the call returns null.
        return result;
    }

    static {

        /**********************************************************
         * filmix.cc
         **********************************************************/

        final ListConfig filmixFirstListConfig;
        {
            // filmix.first
            filmixFirstListConfig = new ListConfig(
                    FILMIX_ListArticles.class,
                    null,
                    FILMIX_Article.class,
                    null,
                    new ViewMode[]{ViewMode.DEFAULT}, // Viewmodes
                    new ViewMode[]{ViewMode.DEFAULT},
                    1,
                    1,
                    15,
                    new Template(
                            "[U][C][P]",
                            new QueryParam("P", "/page/{s}")
                    ),
                    null,
                    null,
                    null,
                    null
            );
        }
        // Differs from filmixFirstListConfig only in its two view-mode arrays, which list DEFAULT,
        // ONLYTEXT and EXTENDED instead of DEFAULT alone. The filmix serial and cartoon items
        // (202, 204) take this one, while the four top-250 items (205 to 208) take
        // filmixFirstListConfig; neither carries the sphinx_search template or a filter.
        final ListConfig filmixListConfig;
        {
            // filmix
            filmixListConfig = new ListConfig(
                    FILMIX_ListArticles.class,
                    null,
                    FILMIX_Article.class,
                    null,
                    new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                    new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                    1,
                    1,
                    15,
                    new Template(
                            "[U][C][P]",
                            new QueryParam("P", "/page/{s}")
                    ),
                    null,
                    null,
                    null,
                    null
            );
        }
        // The filmix server's own config; unlike the two above it adds an [F1] token between [C]
        // and [P], which pairs with the genre FilterOption whose QueryParam has the same key F1
        // and the pattern "/{s}". Its page QueryParam is the only filmix one given an explicit
        // EncodeMode.none and the extra value "1", and it adds a second Template on
        // sphinx_search.php that takes S and P values.
        final ListConfig filmixArticleListConfig = new ListConfig(
                FILMIX_ListArticles.class,
                null,
                FILMIX_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                15,
                new Template(
                        "[U][C][F1][P]",
                        new QueryParam("P", "/page/{s}", ContentTypes.EncodeMode.none, "1")
                ),
                null,
                new Template(
                        "[U]/engine/ajax/sphinx_search.php?sdc=fx[S][P]",
                        new QueryParam("P", "&search_start={s}"),
                        new QueryParam("S", "&story={s}")
                ),
                null,
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_filmix_genre,
                        new QueryParam("F1", "/{s}")
                )
        );

        /**********************************************************
         * kinokong.cc
         **********************************************************/
        final Template KINOKONG_MAIN_URL = new Template(
                "[U]/[C]/[P]",
                new QueryParam("P", "page/{s}/")
        );
        // Same as KINOKONG_MAIN_URL but with an [F1] segment between [C] and [P], matching the key
        // of the genre FilterOption in the two item configs below; only those configs use it,
        // while the server-wide config keeps the main template and passes no filter.
        final Template KINOKONG_FILMS_URL = new Template(
                "[U]/[C]/[F1]/[P]",
                new QueryParam("P", "page/{s}/")
        );
        // One instance shared by the server config and both item configs. Its S QueryParam carries
        // EncodeMode.encode_1251 and an empty extra value, the same arguments tivio gives its own
        // S parameter, and S and P are appended after the fixed do=search and subaction=search
        // pairs.
        final Template KINOKONG_SEARCH_URL = new Template(
                "[U]/index.php?do=search&subaction=search&[S][P]",
                new QueryParam("P", "&search_start={s}"),
                new QueryParam("S", "&story={s}", ContentTypes.EncodeMode.encode_1251, "")
        );

        // Used only by the kinokong films item (702), which also passes true after it. It is
        // identical to kinokongSerialItemConfig below except for the genre array resource its
        // FilterOption offers.
        final ListConfig kinokongFilmItemConfig = new ListConfig(
                KINOKONG_ListArticles.class,
                null,
                KINOKONG_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                15,
                KINOKONG_FILMS_URL,
                null,
                KINOKONG_SEARCH_URL,
                null,
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_kinokong_genre_films,
                        new QueryParam("F1", "{s}")
                )
        );

        // Used only by the kinokong serial item (703); the genre FilterOption reads
        // filter_kinokong_genre_serial instead of the films array, and the list and search
        // templates are the same shared instances.
        final ListConfig kinokongSerialItemConfig = new ListConfig(
                KINOKONG_ListArticles.class,
                null,
                KINOKONG_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                15,
                KINOKONG_FILMS_URL,
                null,
                KINOKONG_SEARCH_URL,
                null,
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_kinokong_genre_serial,
                        new QueryParam("F1", "{s}")
                )
        );

        /**********************************************************
         * tree.tv
         **********************************************************/

        final ListConfig treetvArticleListConfig = new ListConfig(
                TREETV_ListArticles.class,
                null,
                TREETV_Article.class,
                TREETV_ExtendedSettings.class,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                12,
                new Template(
                        "[U]/[C][O][F1][F2][F3][F4][P]/type/list",
                        new QueryParam("P", "page/{s}")
                ),
                null,
                new Template(
                        "[U]/search/index/index/[S]filter/name/[P]",
                        new QueryParam("P", "page/{s}"),
                        new QueryParam("S", "usersearch/{s}/")
                ),
                new FilterOption(
                        R.array.orders_treetv,
                        new QueryParam("O", "sortType/{s}/")
                ),
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_treetv_genres,
                        new QueryParam("F1", "janrs/{s}/")
                ),
                new FilterOption(
                        R.string.definition_country,
                        R.array.filter_treetv_country,
                        new QueryParam("F2", "production/{s}/")
                ),
                new FilterOption(
                        R.string.definition_year,
                        R.array.filter_treetv_year,
                        new QueryParam("F3", "year/{s}/")
                ),
                new FilterOption(
                        R.string.definition_quality,
                        R.array.filter_treetv_quality,
                        new QueryParam("F4", "quality/{s}/")
                )
        );

        // Unlike the other configs, the [C] token here has its own QueryParam, "&tv={s}", and the
        // kinokiwi film and serial items carry the strings "0" and "1". Both filter patterns wrap
        // the {s} slot in %22, the percent-encoded double quote, inside square brackets. The third
        // integer is 24 here and in the kinokiwi sets config, against 10 to 15 in the other
        // configs.
        final ListConfig kinokiwiArticleListConfig = new ListConfig(
                KINOKIWI_ListArticles.class,
                null,
                KINOKIWI_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                24,
                new Template(
                        "[U]/services/get_films.php?[C][O][F1][F2][P]",
                        new QueryParam("C", "&tv={s}"),
                        new QueryParam("P", "&page={s}")
                ),
                null,
                new Template(
                        "[U]/services/api/search/films/?[P][S]&type=1",
                        new QueryParam("P", "&page={s}"),
                        new QueryParam("S", "&term={s}")
                ),
                new FilterOption(
                        R.array.orders_kinokiwi,
                        new QueryParam("O", "&sort_tvseries={s}")
                ),
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_kinokiwi_genre,
                        new QueryParam("F1", "&genre=[%22{s}%22]")
                ),
                new FilterOption(
                        R.string.definition_country,
                        R.array.filter_kinokiwi_country,
                        new QueryParam("F2", "&country=[%22{s}%22]")
                )
        );

        // Every QueryParam except P is a bare "{s}", so the order and filter tokens follow [C]
        // with no separator of their own. F2 is year and F3 country here, while kinokiwi and
        // torrentino use F2 for country, so a key number does not name the same filter across
        // servers. Only the DEFAULT view mode is offered.
        final ListConfig zonaArticleListConfig = new ListConfig(
                ZONA_ListArticles.class,
                null,
                ZONA_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT},
                1,
                1,
                10,
                new Template(
                        "[U]/[C][O][F1][F2][F3][F4]?[P]",
                        new QueryParam("P", "page={s}")
                ),
                null,
                new Template(
                        "[U]/search/[S]?[P]",
                        new QueryParam("P", "page={s}"),
                        new QueryParam("S", "{s}")
                ),
                new FilterOption(
                        R.array.orders_zona,
                        new QueryParam("O", "{s}")
                ),
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_zona_genre,
                        new QueryParam("F1", "{s}")
                ),
                new FilterOption(
                        R.string.definition_year,
                        R.array.filter_zona_year,
                        new QueryParam("F2", "{s}")
                ),
                new FilterOption(
                        R.string.definition_country,
                        R.array.filter_zona_country,
                        new QueryParam("F3", "{s}")
                ),
                new FilterOption(
                        R.string.definition_rating,
                        R.array.filter_zona_rating,
                        new QueryParam("F4", "{s}")
                )
        );

        // Here [P] comes straight after the question mark and its pattern has no leading &, while
        // every filter and the order QueryParam start with &, so page must stay first in the
        // template for the query to read page=...&genres=... and so on. The search template
        // instead gives both P and S a leading & and ends with a fixed type=movies.
        final ListConfig torrentinoArticleListConfig = new ListConfig(
                TORRENTINO_ListArticles.class,
                null,
                TORRENTINO_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                15,
                new Template(
                        "[U][C]?[P][F1][F2][F3][F4][O]",
                        new QueryParam("P", "page={s}")
                ),
                null,
                new Template(
                        "[U]/search?[P][S]&type=movies",
                        new QueryParam("P", "&page={s}"),
                        new QueryParam("S", "&search={s}")
                ),
                new FilterOption(
                        R.array.orders_torrentino,
                        new QueryParam("O", "&sort={s}")
                ),
                new FilterOption(
                        R.string.definition_genre,
                        R.array.filter_torentino_genre,
                        new QueryParam("F1", "&genres={s}")
                ),
                new FilterOption(
                        R.string.definition_country,
                        R.array.filter_torentino_country,
                        new QueryParam("F2", "&countries={s}")
                ),
                new FilterOption(
                        R.string.definition_rating,
                        R.array.filter_torentino_rating,
                        new QueryParam("F3", "&rating-from={s}")
                ),
                new FilterOption(
                        R.string.definition_quality,
                        R.array.filter_torentino_quality,
                        new QueryParam("F4", "&quality={s}")
                )
        );

        // Tivio has no order or filter options: the null before the cast fills the slot where
        // other configs pass their order FilterOption, and the cast passes a null array to the
        // trailing FilterOption arguments instead of an array holding one null element. Its S
        // QueryParam uses the same encode_1251 mode and empty extra value as kinokong's.
        final ListConfig tivioArticlesListConfig = new ListConfig(
                TIVIO_ListArticles.class,
                null,
                TIVIO_Article.class,
                null,
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                1,
                1,
                10,
                new Template(
                        "[U]/[C][P]",
                        new QueryParam("P", "page/{s}")
                ),
                null,
                new Template(
                        "[U]/?do=search&subaction=search[S][P]",
                        new QueryParam("P", "&search_start={s}"),
                        new QueryParam("S", "&story={s}", ContentTypes.EncodeMode.encode_1251, "")
                ),
                null,
                (FilterOption[]) null
        );

        sServers = new Server[]{
                new Server(
                        // TREETV
                        true,
                        ServerIds.ServerId.treetv,
                        "http://tree.tv",
                        R.drawable.ic_menu_service_movie,
                        R.string.server_treetv,
                        R.string.server_info_treetv,
                        ContentTypes.ContentGroup.films,
                        ViewMode.EXTENDED,
                        treetvArticleListConfig,
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(100, Category.full_list, "all/", null, false),
                                                new SourceItem(101, Category.film, "films/"),
                                                new SourceItem(102, Category.serial, "serials/"),
                                                new SourceItem(103, Category.show, "onlinetv/", null, false),
                                                new SourceItem(104, Category.cartoon, "multfilms/", null, false),
                                                new SourceItem(105, Category.anime, "anime/", null, false),
                                                new SourceItem(199, Category.sets, null, new ListConfig(
                                                        TREETV_ListSet.class,
                                                        TREETV_ListArticles.class,
                                                        null,
                                                        null,
                                                        new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                                                        new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                                                        1,
                                                        1,
                                                        12,
                                                        new Template(
                                                                "[U]/collection",
                                                                new QueryParam[0]
                                                        ),
                                                        new Template(
                                                                "[U]/collection/[I][P]",
                                                                new QueryParam("I", "id/{s}/"),
                                                                new QueryParam("P", "page/{s}")
                                                        ),
                                                        null,
                                                        null,
                                                        new FilterOption[0]
                                                ), true),
                                        }
                                )
                        }
                ),
                new Server(
                        // FILMIX
                        true,
                        ServerIds.ServerId.filmix,
                        "http://filmix.cc",
                        R.drawable.ic_menu_service_movie,
                        R.string.server_filmix,
                        R.string.server_info_filmix,
                        ContentTypes.ContentGroup.films,
                        ViewMode.EXTENDED,
                        filmixArticleListConfig,
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(200, Category.full_list, ""),
                                                new SourceItem(201, Category.film, "/films"),
                                                new SourceItem(202, Category.serial, "/serialy", filmixListConfig),
                                                new SourceItem(204, Category.cartoon, "/multfilmy", filmixListConfig),
                                                new SourceItem(205, Category.top_kp, "/top250/kp", filmixFirstListConfig, false),
                                                new SourceItem(206, Category.top_kp_serials, "/top250s/kp", filmixFirstListConfig, false),
                                                new SourceItem(207, Category.top_imdb, "/top250/imdb", filmixFirstListConfig, false),
                                                new SourceItem(208, Category.top_imdb_serials, "/top250s/imdb", filmixFirstListConfig, false),
                                        }
                                )
                        }
                ),
                new Server(
                        // KINOKONG
                        true,
                        ServerIds.ServerId.kinokong,
                        "http://kongkino.cc",
                        R.drawable.ic_menu_service_movie,
                        R.string.server_kinokong,
                        R.string.server_info_kinokong,
                        ContentTypes.ContentGroup.films,
                        ViewMode.EXTENDED,
                        new ListConfig(
                                KINOKONG_ListArticles.class,
                                null,
                                KINOKONG_Article.class,
                                null,
                                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                                new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                                1,
                                1,
                                15,
                                KINOKONG_MAIN_URL,
                                null,
                                KINOKONG_SEARCH_URL,
                                null,
                                null
                        ),
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(701, Category.full_list, "novinki-kinos", null, false),
                                                new SourceItem(702, Category.film, "films", kinokongFilmItemConfig, true),
                                                new SourceItem(703, Category.serial, "serial", kinokongSerialItemConfig, true),
                                                new SourceItem(704, Category.cartoon, "multfilmi", null, false),
                                                new SourceItem(705, Category.anime, "anime", null, false),
                                                new SourceItem(706, Category.show, "dokumentalnyy", null, false),
                                        }
                                )
                        }
                ),
                new Server(
                        // TIVIO
                        true,
                        ServerIds.ServerId.tivio,
                        "http://tivio.net",
                        R.drawable.ic_menu_service_movie,
                        R.string.server_tivio,
                        R.string.server_info_tivio,
                        ContentTypes.ContentGroup.films,
                        ViewMode.EXTENDED,
                        tivioArticlesListConfig,
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(401, Category.film, "movies-online/"),
                                                new SourceItem(402, Category.serial, "serials-online/"),
                                                new SourceItem(403, Category.d3, "3d/")
                                        }
                                )
                        }
                ),
                new Server(
                        // ZONA
                        true,
                        ServerIds.ServerId.zona,
                        "http://android.mzona.net",
                        R.drawable.ic_menu_service_movie,
                        R.string.server_zona,
                        R.string.server_info_zona,
                        ContentTypes.ContentGroup.films,
                        ViewMode.DEFAULT,
                        zonaArticleListConfig,
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(501, Category.film, "movies"),
                                                new SourceItem(502, Category.serial, "tvseries"),
                                        }
                                )
                        }
                ),
                new Server(
                        // KINOKIWI
                        true,
                        ServerIds.ServerId.kinokiwi,
                        "http://www.kinokiwi.com",
                        R.drawable.ic_menu_service_movie,
                        R.string.server_kinokiwi,
                        R.string.server_info_kinokiwi,
                        ContentTypes.ContentGroup.films,
                        ViewMode.EXTENDED,
                        kinokiwiArticleListConfig,
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(301, Category.film, "0"),
                                                new SourceItem(302, Category.serial, "1"),
                                                new SourceItem(399, Category.sets, null, new ListConfig(
                                                        KINOKIWI_ListSet.class,
                                                        KINOKIWI_Set.class,
                                                        null,
                                                        null,
                                                        new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED}, // Viewmodes
                                                        new ViewMode[]{ViewMode.DEFAULT, ViewMode.ONLYTEXT, ViewMode.EXTENDED},
                                                        1,
                                                        1,
                                                        24,
                                                        new Template(
                                                                "[U]/lists?[P]",
                                                                new QueryParam("P", "&page={s}")
                                                        ),
                                                        new Template(
                                                                "[U]/services/list_films.php?[I][P]",
                                                                new QueryParam("I", "&list_id={s}"),
                                                                new QueryParam("P", "&page={s}")
                                                        ),
                                                        null,
                                                        null,
                                                        new FilterOption[0]
                                                ))
                                        }
                                )
                        }
                ),
                new Server(
                        // TORRENTINO
                        true,
                        ServerIds.ServerId.torrentino,
                        "https://torrentino.top",
                        R.drawable.ic_menu_service_torrent,
                        R.string.server_torrentino,
                        R.string.server_info_torrentino,
                        ContentTypes.ContentGroup.films,
                        ViewMode.DEFAULT,
                        torrentinoArticleListConfig,
                        new Section[]{
                                new Section(
                                        ContentTypes.MediaType.video, // Medatype
                                        false,
                                        null,
                                        new SourceItem[]{
                                                new SourceItem(800, Category.film, "/movies"),
                                                new SourceItem(801, Category.serial, "/serials"),
                                        }
                                )
                        }
                ),
        };
    }
}
