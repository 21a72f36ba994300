#!/usr/bin/env python3
"""Stand-in for the web hosts the app reads, for runs and tests (Python 3 standard library only): the video
sites, the torrent trackers (rutor.is, js*.tparser.org and the tracker pages they link to), Kinopoisk
(www.kinopoisk.ru search, getmovie.cc film info) and the update check (update.example).

  python3 server.py              http on 127.0.0.1:80 and https on 127.0.0.1:443 until killed
  python3 server.py --check F    list the filter_*/orders_* tokens of F (res/values/arrays.xml)
                                 that the server would not understand

Every answer is computed per request from catalogue.json, chosen by the Host header, in the shape
that the app's parser for that host reads (route table HOSTS at the end). Point the JVM at it with
-Djdk.net.hosts.file=stubs/sites/hosts -Djavax.net.ssl.trustStore=stubs/sites/truststore.jks.
The "release" of catalogue.json is read anew on every request, so a run can change the offered update
(version_code above or at the app's 27) without restarting the server."""
import hashlib, html, io, json, os, re, ssl, struct, sys, threading, types, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CATALOGUE = os.path.join(HERE, 'catalogue.json')
C = json.load(open(CATALOGUE, encoding='utf-8'))
T = {t['id']: t for t in C['titles']}
CP1251 = ('kongkino.cc', 'tivio.net')


def _voc(rows):
    return {str(a).lower(): r[0] for r in rows for a in r}


GEN, CTRY = _voc(C['genres']), _voc(C['countries'])
GID, CID = ({r[0]: r[1] for r in C[k]} for k in ('genres', 'countries'))
CATS = {'': ('', 'all', 'novinki-kinos'), 'film': ('films', 'movies', 'movies-online', '0'),
        'serial': ('serials', 'serial', 'serialy', 'tvseries', 'serials-online', '1'),
        'мультфильм': ('multfilms', 'multfilmy', 'multfilmi'), 'аниме': ('anime',),
        'документальный': ('onlinetv', 'dokumentalnyy'), '3d': ('3d',)}
CAT = {c: k for k, cs in CATS.items() for c in cs}
SORTS = (('rating', ('rat', 'imdb', 'kp', 'top', 'best', 'рейт')),
         ('year', ('year', 'date', 'new', 'add', 'fresh', 'last', 'release', 'год', 'нов', 'дат')),
         ('title', ('name', 'title', 'alpha', 'abc', 'назв', 'алф')),
         ('views', ('pop', 'view', 'watch', 'hit', 'trend', 'попул', 'просм')))
QUAL = ((2160, ('2160', '4k', 'uhd')), (1080, ('1080', 'fullhd', 'fhd')), (720, ('720', 'hd')), (480, ('480', 'sd', 'dvd')))
QS = sorted(q for q, ws in QUAL)  # the qualities a title may have, lowest first

e = lambda s: html.escape(str(s))
norm = lambda s: unquote(str(s or '')).strip().strip('/[]"\' ').lower()
low = lambda s: s.lower().replace('ё', 'е')
slug = lambda t: re.sub(r'[^a-z0-9]+', '-', t['original'].lower()).strip('-')
md5 = lambda s: hashlib.md5(s.encode()).hexdigest()
base = lambda host: ('https://' if host in ('torrentino.top', 'getmovie.cc') else 'http://') + host
poster = lambda t, host='': f'{host and base(host)}/img/poster/{t["id"]}.png'
eps = lambda t, only=None: [(s, n) for s, k in enumerate(t.get('seasons', []), 1) if only in (None, s) for n in range(1, k + 1)]


def num(x, d=1):
    try:
        return max(int(x), 1)
    except (TypeError, ValueError):
        return d


def vid(host, t, q, s=None, n=None, tag=''):
    return f'{base(host) if host else ""}/video/{t["id"]}/{tag}' + (f's{s}e{n}_' if s else '') + f'{q}.mp4'


def warn(site, kind, tok):
    print(f'stub sites: {site}: {kind} token {tok!r} not understood', file=sys.stderr)


# ---- catalogue queries: category, search, filters (genre/country/year/rating/quality), order, pages

def qual(n):
    return next((q for q, ws in QUAL if any(w in n for w in ws)), None)


def pred(kind, tok):
    n = norm(tok)
    if kind in ('genre', 'country'):
        v = (GEN if kind == 'genre' else CTRY).get(n)
        return v and (lambda t: v in t['genres' if kind == 'genre' else 'countries'])
    if kind == 'year':
        ys = sorted(int(y) for y in re.findall(r'(?:19|20)\d\d', n))
        if not ys:
            return None
        lo, hi = ys[0], ys[-1] + (9 if len(ys) == 1 and re.search(r'\d0-?[seеx]$', n) else 0)
        return lambda t: lo <= t['year'] <= hi
    if kind == 'rating':
        m = re.search(r'\d+(?:[.,]\d+)?', n)
        k = 'kp' if 'kp' in n or 'кп' in n else 'imdb'
        return m and (lambda t: t[k] >= float(m[0].replace(',', '.')))
    if kind == 'quality':
        v = qual(n)
        return v and (lambda t: v in t['qualities'])


def sortkey(tok):
    n = norm(tok)
    return n and next((k for k, ws in SORTS if any(w in n for w in ws)), False)


def classify(seg):
    """A raw path token (zona): 'genre-drama', 'year-2017', 'sort-rating', or a bare known value."""
    n = norm(seg)
    m = re.fullmatch(r'(sort|order|genre|janr|year|country|rating|quality)[-_=:](.+)', n)
    if m:
        return {'order': 'sort', 'janr': 'genre'}.get(m[1], m[1]), m[2]
    for kind, ok in (('genre', n in GEN), ('country', n in CTRY), ('year', re.fullmatch(r'(19|20)\d\d.*', n)),
                     ('rating', re.fullmatch(r'\d+([.,]\d+)?', n)), ('sort', sortkey(n)), ('quality', qual(n))):
        if ok:
            return kind, n
    return None, n


def found(t, q):
    q = low(q.strip())
    return bool(q) and (q in low(t['title']) or q in low(t['original']))


def pick(site, cat='', f=(), sort='', q=None):
    """Titles of site in category cat (None if unknown), holding q, passing filters f [(kind, token)], in order sort."""
    k = CAT.get(norm(cat))
    if k is None:
        return warn(site, 'category', cat)
    ts = [T[i] for i in C['sites'][site]['titles']]
    ts = [t for t in ts if k in ('', t['type']) or k in t['genres'] + t.get('tags', [])]
    if q is not None:
        ts = [t for t in ts if found(t, q)]
    for kind, tok in f:
        if norm(tok):
            p = pred(kind, tok)
            if not p:
                warn(site, kind, tok)
                return []
            ts = [t for t in ts if p(t)]
    k, n = sortkey(sort), norm(sort)
    if k is False:
        warn(site, 'sort', sort)
    elif k:
        key = {'rating': lambda t: t['kp' if 'kp' in n or 'кп' in n else 'imdb'], 'year': lambda t: t['year'],
               'title': lambda t: t['title'], 'views': lambda t: t['views']}[k]
        ts = sorted(ts, key=key, reverse=('desc' in n) or (k != 'title' and 'asc' not in n))
    return ts


def page(site, ts, n, size=None):
    size, n = size or C['sites'][site]['page'], num(n)
    return (ts or [])[(n - 1) * size:n * size]


def similar(site, t):
    return sorted((x for x in pick(site) if x is not t), key=lambda x: -len(set(x['genres']) & set(t['genres'])))


def title_of(site, i):
    return T[i] if i in C['sites'][site]['titles'] else None


# ---- responses

def out(body, ctype='text/html', cs='utf-8', status=200, hdrs=()):
    if isinstance(body, str):
        if ctype == 'text/html' and not body.startswith('<!'):
            body = f'<!DOCTYPE html><html><head><meta charset="{cs}"><title>stand-in</title></head><body>{body}</body></html>'
        body, ctype = body.encode(cs, 'xmlcharrefreplace'), f'{ctype}; charset={cs}'
    return status, ctype, body, list(hdrs)


def js(o, **k):
    return out(json.dumps(o, ensure_ascii=False), 'application/json', **k)


def _png(w=40, h=60, rgb=(0x3c, 0x5a, 0x78)):
    chunk = lambda k, d: struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d))
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


PNG, MP4 = _png(), struct.pack('>I4s4sI4s4s', 24, b'ftyp', b'isom', 512, b'isom', b'mp41')
TS = b'\x47\x1f\xff\x10' + b'\xff' * 184
NOPE = out('not found', 'text/plain', status=404)
DENY = out('forbidden', 'text/plain', status=403)


def static(r):
    m = re.fullmatch(r'/(?:img|video)/.+\.(png|jpg|mp4|ts)', r.path)
    return m and out(*{'png': (PNG, 'image/png'), 'jpg': (PNG, 'image/png'), 'mp4': (MP4, 'video/mp4'), 'ts': (TS, 'video/mp2t')}[m[1]])


def links(xs, href=lambda x: '#'):
    return ', '.join(f'<a href="{e(href(x))}">{e(x)}</a>' for x in xs)


def seg(path):
    return [s for s in path.split('/') if s]


# ---- tree.tv, player.tree.tv, settings.example (TREETV_ListArticles, TREETV_ListSet, TREETV_Article, TreeTvParser)

def tree_wrap(t):
    return (f'<div class="item_wrap"><h2><a href="/film/{t["id"]}">{e(t["title"])}</a></h2><img style="width:180px" src="{poster(t)}">'
            f'<div class="description">{e(t["description"])}</div><div class="section_item"><a href="/all/janrs/{GID[t["genres"][0]]}/page/1/type/list">'
            f'{e(t["genres"][0])}</a></div><div class="section_item"><a href="/all/year/{t["year"]}/page/1/type/list">{t["year"]}</a></div></div>')


def tree_item(t):
    return (f'<div class="item"><div class="preview"><a href="/film/{t["id"]}"><img src="{poster(t)}"></a></div><h2><a href="/film/{t["id"]}">'
            f'{e(t["title"])}</a></h2><div class="smoll_year">{t["year"]}</div><div class="smoll_janr">{e(", ".join(t["genres"]))}</div></div>')


def treetv(r):
    p, s, site = r.path, seg(r.path), 'tree.tv'
    if s[:1] == ['search']:
        kv = dict(zip(s[3::2], s[4::2]))
        return out(''.join(map(tree_item, page(site, pick(site, q=kv.get('usersearch', '')), kv.get('page')))))
    if p == '/collection':
        return out(''.join(f'<div class="item"><a data-call="{x["id"]}" href="/collection/id/{x["id"]}/page/1"><img src="/img/set/{x["id"]}.png"></a>'
                           f'<h2><a data-call="{x["id"]}" href="/collection/id/{x["id"]}/page/1">{e(x["title"])}</a></h2>'
                           f'<div class="date_create">{x["date"]}</div></div>' for x in C['sets'][site]))
    m = re.fullmatch(r'/collection/id/(\w+)/page/(\d+)/?', p)
    if m:
        x = next((x for x in C['sets'][site] if x['id'] == m[1]), None)
        return x and out(''.join(tree_wrap(T[i]) for i in page(site, x['titles'], m[2])))
    if p == '/film/index/poxog':
        t, g, c = T.get(r.q.get('id')), num(r.q.get('janr_id'), 0), num(r.q.get('first_country_id'), 0)
        return out(''.join(tree_item(x) for x in pick(site) if x is not t and (g in map(GID.get, x['genres']) or c == CID[x['countries'][0]])))
    m = re.fullmatch(r'/film/(\d+)', p)
    if m:
        t = title_of(site, m[1])
        return t and out(tree_article(t))
    if s[-2:] == ['type', 'list']:
        kv = dict(zip(s[1::2], s[2::2]))
        f = [('genre', kv.get('janrs')), ('country', kv.get('production')), ('year', kv.get('year')), ('quality', kv.get('quality'))]
        ts = pick(site, s[0], f, kv.get('sortType'))
        return ts is not None and out(''.join(map(tree_wrap, page(site, ts, kv.get('page')))))


def tree_article(t):
    i = t['id']
    return (f'<h1>{e(t["title"])}</h1><div class="description">{e(t["description"])}</div><div class="list_janr">{links(t["genres"])}</div>'
            f'<div class="list_year"><a href="/all/year/{t["year"]}/page/1/type/list">{t["year"]}</a></div>'
            + ''.join(f'<span class="regiser_item">{e(d)}</span>' for d in t['director'])
            + ''.join(f'<div class="actors_content">{e(a)}</div>' for a in t['actors'])
            + f'<span class="imdb_logo">{t["imdb"]}</span><span class="kp_logo">{t["kp"]}</span>'
            f'<div class="accordion_content_item" data-file_id="{i}">{e(t["title"])}</div>'
            + ''.join(f'<div class="screen_bg"><a href="/img/frames/{i}-{k}.png" title="Кадр {k}"><img src="/img/frames/{i}-{k}.png"></a></div>' for k in (1, 2, 3))
            + f'<a data-tabs="poxog" data-film_id="{i}" data-janr_id="{GID[t["genres"][0]]}" data-page_type="{t["type"]}" '
              f'data-first_country_id="{CID[t["countries"][0]]}">Похожие</a>'
            + ''.join(f'<div class="comment"><img class="avatar" src="/img/avatar.png"><span class="nick_name"><a href="#">{e(a)}</a></span>'
                      f'<div class="right_date"><span>{d}</span></div><p>{e(x)}</p></div>' for a, d, x in t['reviews']))


def treeplayer(r):
    t = T.get(r.form.get('file'))
    if r.path != '/guard/sources' or r.method != 'POST':
        return None
    if not t or not r.form.get('hash') or not title_of('tree.tv', t['id']):
        return DENY
    secs = [(f'Сезон {s} Серия {n}', (s, n)) for s, n in eps(t)] or [(t['title'], ())]
    return js([{'name': name, 'point': '', 'sources': [{'src': vid(r.host, t, q, *se), 'label': str(q)} for q in t['qualities']]}
               for name, se in secs])


def settings(r):
    k = r.q.get('key', '')
    return r.tls and r.path == '/get_settings.php' and k and js({'hash': md5(k), 'useragent': 'Mozilla/5.0 (Linux; Android 9; stand-in)', 'components': md5('c' + k)})


# ---- filmix.cc, m.filmix.cc (FILMIX_ListArticles, FILMIX_Article, FilmixParser, RecommendationsService)

FX_CATS = ('/top250s/imdb', '/top250s/kp', '/top250/imdb', '/top250/kp', '/films', '/serialy', '/multfilmy')


def fx_card(t, host):
    href = f'{"http://m.filmix.cc" if host == "m.filmix.cc" else ""}/play/{t["id"]}.html'
    return (f'<article class="shortstory"><a class="watch" href="{href}">Смотреть</a><img src="{poster(t)}" title="{e(t["title"])}">'
            f'<h2 class="name" content="{e(t["title"])}">{e(t["title"])}</h2><p itemprop="description">{e(t["description"])}</p>'
            f'<a itemprop="genre" href="/{GID[t["genres"][0]]}">{e(t["genres"][0])}</a><a itemprop="copyrightYear" href="#">{t["year"]}</a>'
            f'<div class="added-info"><div class="item">{t["year"]}, {e(", ".join(t["genres"]))}</div></div></article>')


def filmix(r):
    p, site = r.path.rstrip('/'), 'filmix.cc'
    ck = [('Set-Cookie', f'FILMIXNET={md5("filmix")[:20]}; path=/')]
    if p == '/engine/ajax/sphinx_search.php':
        if r.method != 'POST' or not r.xhr or not r.cookies.get('FILMIXNET', '').strip(';'):
            return DENY
        return out(''.join(fx_card(t, r.host) for t in page(site, pick(site, q=r.form.get('story', '')), r.form.get('search_start'))))
    if p == '/api/movies/player_data':
        t = title_of(site, r.form.get('post_id', ''))
        return DENY if r.method != 'POST' or not r.xhr else t and js({'translations': fx_player(t)})
    m = re.fullmatch(r'/play/(\d+)\.html', p)
    if m:
        t = title_of(site, m[1])
        return t and out(fx_article(t), hdrs=ck + [('Set-Cookie', f'x424={md5("x" + t["id"])[:16]}; path=/')])
    m = re.fullmatch(r'/frames/(\d+)', p)
    if m:
        return title_of(site, m[1]) and out(''.join(f'<div class="frame"><img class="frame_image" src="{base(site)}/img/frames/{m[1]}-{k}.png">'
                                                    f'<div class="frame_title">Кадр {k}</div></div>' for k in (1, 2, 3)))
    m = re.fullmatch(r'(.*?)(?:/page/(\d+))?', p)
    cat = next((c for c in FX_CATS if m[1] == c or m[1].startswith(c + '/')), '')
    top = re.fullmatch(r'/top250(s?)/(\w+)', cat)
    ts = pick(site, ('serials' if top[1] else 'films') if top else cat, [('genre', m[1][len(cat):])], top and top[2])
    return ts is not None and out(''.join(fx_card(t, r.host) for t in page(site, ts, m[2])), hdrs=ck)


def fx_player(t):
    files = lambda se=(), tag='': [{'quality': f'{q}p', 'url': vid('filmix.cc', t, q, *se, tag=tag)} for q in t['qualities']]
    if t['type'] == 'serial':
        return [{'name': 'Дубляж', 'seasons': [{'title': f'Сезон {s}', 'episodes': [{'title': f'Серия {n}', 'files': files((s, n))}
                                                                                  for s2, n in eps(t, s)]} for s in range(1, len(t['seasons']) + 1)]}]
    return [{'name': 'Дубляж', 'files': files()}, {'name': 'Оригинал', 'files': files(tag='orig_')}]


def fx_article(t):
    i = t['id']
    return (f'<h1 itemprop="name">{e(t["title"])}</h1><div itemprop="alternativeHeadline">{e(t["original"])}</div>'
            f'<div class="full-story">{e(t["description"])}</div>'
            + ''.join(f'<a itemprop="genre" href="/{GID[g]}">{e(g)}</a>' for g in t['genres'])
            + '<div class="actors">' + ''.join(f'<span itemprop="actor"><span itemprop="name">{e(a)}</span></span>' for a in t['actors']) + '</div>'
            + ''.join(f'<span itemprop="director"><a href="#"><span>{e(d)}</span></a></span>' for d in t['director'])
            + f'<div class="contry">{links(t["countries"])}</div><div class="year"><span class="item-content"><a href="#">{t["year"]}</a></span></div>'
            f'<div class="duration"><span class="item-content">{t["duration"]}</span></div><span class="imdb"><div>{t["imdb"]}</div></span>'
            f'<span class="kinopoisk"><div>{t["kp"]}</div></span><ul class="tabs"><li class="active" data-id="frames">'
            f'<a href="{base("filmix.cc")}/frames/{i}">Кадры</a></li><li data-id="comments"><a href="#comments">Отзывы</a></li></ul>'
            f'<div id="player" data-id="{i}"></div><ul class="slider">'
            + ''.join(f'<li class="slider-item"><a href="/play/{x["id"]}.html"><img src="{poster(x)}"><div class="film-name">{e(x["title"])}</div></a></li>'
                      for x in similar('filmix.cc', t)) + '</ul>'
            + ''.join(f'<div class="comment-box"><img class="avatar" src="{base("filmix.cc")}/img/avatar.png"><div class="comment-name">{e(a)}</div>'
                      f'<div class="comment-date">{d}</div><div class="comment-text"><div>{e(x)}</div></div></div>' for a, d, x in t['reviews']))


# ---- kongkino.cc, windows-1251 (KINOKONG_ListArticles, KINOKONG_Article)

def kk_href(t):
    return f'/{t["id"]}-{slug(t)}.html'


def kk_card(t):
    n = len(t.get('seasons', []))
    return (f'<div class="item"><div class="main-sliders-img"><a href="{kk_href(t)}"><img src="{poster(t)}"></a></div>'
            f'<div class="main-sliders-title"><a href="{kk_href(t)}">{e(t["title"])}</a></div>'
            + (f'<div class="main-sliders-season">Сезонов: {n}</div>' if n else '') + f'<noindex>{e(t["description"])}</noindex></div>')


def kongkino(r):
    p, s, site = r.path, seg(r.path), 'kongkino.cc'
    kk = lambda body, ctype='text/html': out(body, ctype, cs='windows-1251')
    if p == '/index.php' and r.q.get('do') == 'search':
        return kk(''.join(map(kk_card, page(site, pick(site, q=r.q.get('story', '')), r.q.get('search_start')))))
    m = re.fullmatch(r'/(\d+)-[\w-]*\.html', p)
    if m:
        t = title_of(site, m[1])
        return t and kk(kk_article(t))
    m = re.fullmatch(r'/pl/(\d+)\.txt', p)
    if m:
        t = title_of(site, m[1])
        f = lambda s, n: ','.join(vid(site, t, q, s, n) for q in t['qualities'])
        return t and kk(json.dumps({'playlist': [{'comment': f'Сезон {s}', 'playlist': [{'comment': f'Серия {n}', 'file': f(s, n)} for s2, n in eps(t, s)]}
                                                 for s in range(1, len(t.get('seasons', [])) + 1)]}, ensure_ascii=False), 'text/plain')
    if len(s) >= 3 and s[-2] == 'page':
        ts = pick(site, s[0], [('genre', '/'.join(s[1:-2]))], 'year' if s[0] == 'novinki-kinos' else '')
        return ts is not None and kk(''.join(map(kk_card, page(site, ts, s[-1]))))


def kk_article(t):
    player = (f'pl:"{base("kongkino.cc")}/pl/{t["id"]}.txt"' if t['type'] == 'serial'
              else 'file:"' + ','.join(vid('kongkino.cc', t, q) for q in t['qualities']) + '"')
    return (f'<h1>{e(t["title"])}</h1><div class="full-kino-story">{e(t["description"])}</div><div class="full-kino-info">'
            f'<div>Жанр: <b>{e(", ".join(t["genres"]))}</b></div><div>Время: <b>{t["duration"]}</b></div><div>Год: <b>{t["year"]}</b></div>'
            f'<div>Качество: <b>{max(t["qualities"])}p</b></div><div>Страна: <b>{e(", ".join(t["countries"]))}</b></div></div>'
            f'<div class="full-kino-info1">В ролях: {links(t["actors"])}</div>'
            f'<div id="player"></div><script>var player = new Playerjs({{id:"player", {player}}});</script><div id="full-related">'
            + ''.join(f'<div class="item"><a href="{kk_href(x)}"><img src="{poster(x)}"><div class="fullstory-slider-title">{e(x["title"])}</div></a></div>'
                      for x in similar('kongkino.cc', t)) + '</div>'
            + ''.join(f'<div id="comment-id-{k}"><img src="/img/avatar.png"><div class="comm-login"><a href="#">{e(a)}</a></div>'
                      f'<span class="comm-date">{d}</span><div class="comm-text">{e(x)}</div></div>' for k, (a, d, x) in enumerate(t['reviews'], 1)))


# ---- tivio.net, windows-1251 (TIVIO_ListArticles, TIVIO_Article: data in inline scripts)

def tivio_card(t):
    return (f'<div class="custom-3"><a href="{kk_href(t)}"><img style="background:url({poster(t, "tivio.net")})" src="/img/blank.png"></a>'
            f'<div class="shtitle">{e(t["title"])}</div><div class="c3title">{e(t["title"])}</div><div class="hover3">{e(t["description"])}</div>'
            f'<div class="c3data">{t["year"]}, {e(", ".join(t["countries"]))}</div><div class="ratings"><span>{t["imdb"]}</span></div></div>')


def tivio(r):
    p, site = r.path, 'tivio.net'
    tv = lambda body: out(body, cs='windows-1251')
    if p == '/' and r.q.get('do') == 'search':
        return tv(''.join(map(tivio_card, page(site, pick(site, q=r.q.get('story', '')), r.q.get('search_start')))))
    m = re.fullmatch(r'/(\d+)-[\w-]*\.html', p)
    if m:
        t = title_of(site, m[1])
        return t and tv(tivio_article(t))
    m = re.fullmatch(r'/([\w-]+)/page/(\d+)/?', p)
    ts = m and pick(site, m[1])
    return ts is not None and m and tv(''.join(map(tivio_card, page(site, ts, m[2]))))


def tivio_article(t):
    a = lambda xs, kind: ', '.join(f'<a href="/{kind}/{quote(x)}/">{e(x)}</a>' for x in xs)
    if t['type'] == 'serial':
        pl = json.dumps({'seasons': {str(s): {str(n): {'file': vid('tivio.net', t, 720, s, n)} for s2, n in eps(t, s)}
                                     for s in range(1, len(t['seasons']) + 1)}}, ensure_ascii=False)
    else:
        pl = json.dumps([{'comment': f'{t["title"]} {q}p', 'file': vid('tivio.net', t, q)} for q in t['qualities']], ensure_ascii=False)
    return (f'<h1>{e(t["title"])}</h1><script id="tivioData-video-description-text" type="text/template"><!--TEnd--></div><br />'
            f'{e(t["description"])}</script>\n<script>\nvar tivioData = {{\n  year: \'{t["year"]}\',\n  country: \'{e(", ".join(t["countries"]))}\','
            f'\n  time: \'{t["duration"]}\',\n  genre: \'{a(t["genres"], "genre")}\',\n  director: \'{a(t["director"], "person")}\','
            f'\n  actors: \'{a(t["actors"], "person")}\',\n  playlist: {pl},\n  id: {t["id"]}\n}};\n</script>'
            + ''.join(map(tivio_card, similar('tivio.net', t))))


# ---- android.mzona.net (ZONA_ListArticles, ZONA_Article)

ZONA_SPLIT = r'/|(?=(?:sort|order|genre|janr|year|country|rating|quality)[-_=:])'  # tokens come with or without a leading /


def zona_href(t):
    return f'/{"movies" if t["type"] == "film" else "tvseries"}/{slug(t)}'


def zona_card(t):
    return (f'<li class="results-item"><a href="{zona_href(t)}"><img src="{poster(t)}"><div class="results-item-title">{e(t["title"])}</div>'
            f'<span class="results-item-year">{t["year"]}</span><span class="results-item-rating">{t["kp"]}</span></a></li>')


def zona(r):
    p, s, site = r.path, seg(r.path), 'android.mzona.net'
    ul = lambda ts: out('<ul class="results">' + ''.join(map(zona_card, page(site, ts, r.q.get('page')))) + '</ul>')
    if s[:1] == ['search'] and len(s) == 2:
        return ul(pick(site, q=s[1]))
    m = re.fullmatch(r'/(movies|tvseries)(.*)', p)
    if m and 'page' in r.q:
        toks = [classify(x) for x in re.split(ZONA_SPLIT, m[2]) if x]
        for kind, tok in toks:
            if not kind:
                warn(site, 'path', tok)
        bad = any(not kind for kind, tok in toks)
        return ul([] if bad else pick(site, m[1], [x for x in toks if x[0] != 'sort'], next((tok for kind, tok in toks if kind == 'sort'), '')))
    t = m and len(s) == 2 and next((t for t in pick(site, m[1]) if slug(t) == s[1]), None)
    return t and out(zona_article(t))


def zona_article(t):
    files = lambda se=(): ''.join(f'<a class="entity-file" data-quality="{q}p" href="{vid("", t, q, *se)}">{q}p</a>' for q in t['qualities'])
    video = ''.join(f'<div class="entity-season"><h3>Сезон {s}</h3>' + ''.join(f'<div class="entity-episode"><h4>Серия {n}</h4>{files((s, n))}</div>'
                                                                              for s2, n in eps(t, s)) + '</div>' for s in range(1, len(t.get('seasons', [])) + 1))
    return (f'<h1>{e(t["title"])}</h1><div class="entity-original-title">{e(t["original"])}</div><div class="entity-description">{e(t["description"])}</div>'
            f'<dl><dt>Год</dt><dd class="entity-year">{t["year"]}</dd><dt>Жанр</dt><dd class="entity-genres">{links(t["genres"])}</dd>'
            f'<dt>Страна</dt><dd class="entity-countries">{links(t["countries"])}</dd><dt>Время</dt><dd class="entity-duration">{t["duration"]}</dd>'
            f'<dt>Режиссёр</dt><dd class="entity-directors">{links(t["director"])}</dd><dt>В ролях</dt><dd class="entity-actors">{links(t["actors"])}</dd></dl>'
            f'<span class="rating-kp">{t["kp"]}</span><span class="rating-imdb">{t["imdb"]}</span>' + (video or files())
            + ''.join(f'<div class="comment"><img src="/img/avatar.png"><span class="comment-author">{e(a)}</span><span class="comment-date">{d}</span>'
                      f'<div class="comment-text">{e(x)}</div></div>' for a, d, x in t['reviews'])
            + '<div class="entity-similar"><ul>' + ''.join(map(zona_card, similar('android.mzona.net', t))) + '</ul></div>')


# ---- www.kinokiwi.com (KINOKIWI_ListArticles JSON, KINOKIWI_ListSet, KINOKIWI_Set, KINOKIWI_Article)

def kiwi(r):
    p, q, site = r.path.rstrip('/'), r.q, 'www.kinokiwi.com'
    if p == '/services/get_films.php':
        ts = pick(site, q.get('tv', ''), [('genre', q.get('genre')), ('country', q.get('country'))], q.get('sort_tvseries'))
        return ts is not None and js({'recs': [{'id': t['id'], 'title': t['title'], 'descr': t['description'], 'year': str(t['year']),
                                                'rating': str(t['imdb']), 'stills': {'small': poster(t, site)}} for t in page(site, ts, q.get('page'))]})
    if p == '/services/api/search/films':
        return js({'recs': [{'id': t['id'], 'value': t['title'], 'descr': t['description'], 'year': str(t['year']), 'poster': poster(t, site)}
                            for t in page(site, pick(site, q=q.get('term', '')), q.get('page'))]})
    if p == '/lists':
        return out('<ul class="lists">' + ''.join(
            f'<li class="list-media"><a href="/lists/{x["id"]}"><span id="{x["id"]}" class="m-full-background" style="background-image:url(\''
            f'{base(site)}/img/set/{x["id"]}.png\')"></span><span class="header">{e(x["title"])}</span></a><a class="author" href="#">{e(x["author"])}</a></li>'
            for x in page(site, C['sets'][site], q.get('page'), 24)) + '</ul>')
    if p == '/services/list_films.php':
        x = next((x for x in C['sets'][site] if x['id'] == q.get('list_id')), None)
        return x and js({'recs': [{'film': {'id': i, 'canonical_url': f'{base(site)}/movies/{i}', 'title': T[i]['title'], 'stills': {'small': poster(T[i], site)}}}
                                  for i in page(site, x['titles'], q.get('page'), 24)]})
    t = title_of(site, q.get('movie_id', ''))
    if p == '/services/get_episodes.php':
        return t and out(json.dumps({'episodes': {f'сезон {s}': [{'episode': n} for s2, n in eps(t, s)] for s in range(1, len(t.get('seasons', [])) + 1)}},
                                    ensure_ascii=False) if 'seasons' in t else '', 'application/json')
    if p == '/playlist.php':
        files = lambda se=(): ''.join(f'<file lang="ru|{vid(site, t, qq, *se)}" label="{qq}p" type="mp4"></file>' for qq in t['qualities'])
        group = num(q.get('group'), 0)
        return t and out('<playlist>' + (''.join(f'<item>{files((s, n))}</item>' for s, n in eps(t, group)) if group else
                                         '' if 'seasons' in t else files()) + '</playlist>')
    m = re.fullmatch(r'/movies/(\d+)', p)
    t = m and title_of(site, m[1])
    return t and out(f'<h1 itemprop="name">{e(t["title"])}</h1><div class="film-show__genres">{links(t["genres"])}</div>'
                     f'<div class="film-show__country-year"><span>{e(", ".join(t["countries"]))}</span>, <span>{t["year"]}</span></div>'
                     f'<div class="film-show-sticky__directors"><span itemprop="director"><span itemprop="name">{e(t["director"][0])}</span></span></div>'
                     f'<span class="imrating">{t["imdb"]}</span><p itemprop="description">{e(t["description"])}</p><div class="film-widget" data-id="{t["id"]}"></div>'
                     '<ul class="related-films">' + ''.join(f'<li style="background-image:url({poster(x)});"><a itemprop="url" href="/movies/{x["id"]}">'
                                                            f'<span itemprop="name">{e(x["title"])}</span></a></li>' for x in similar(site, t)) + '</ul>')


# ---- https://torrentino.top (TORRENTINO_ListArticles, TORRENTINO_Article incl. parseTorrent; TorrentSource search)

def tile(t):
    return (f'<div class="tile"><a href="/{"movie" if t["type"] == "film" else "serial"}/{t["id"]}-{slug(t)}"><img src="{poster(t)}"></a>'
            f'<h2><span class="name">{e(t["title"])}</span> · <span class="year">{t["year"]}</span></h2><span class="quality">{max(t["qualities"])}p</span></div>')


def torrents(t, s=None, n=None):
    name, rows = f'{t["title"]} / {t["original"]} ({t["year"]})' + (f' S{s:02}E{n:02}' if s else ''), ''
    for q in t['qualities']:
        h = hashlib.sha1(f'{t["id"]}:{s}:{n}:{q}'.encode()).hexdigest()
        mag = f'magnet:?xt=urn:btih:{h}&dn={quote(name)}'
        rows += (f'<tr class="item"><td class="name"><a href="#{h[:8]}">{e(name)} {q}p</a></td><td class="video">{q}p</td><td class="audio">AC3 5.1</td>'
                 f'<td class="languages">Русский, English</td><td class="subtitles">Русские</td><td class="updated">01.0{q % 9 + 1}.{t["year"] + 1}</td>'
                 f'<td class="size">{size(t, q, 1 if s else sum(t.get("seasons", [1])))}</td><td><span class="seed">{int(h[:2], 16) % 60 + 1}</span> '
                 f'<span class="leech">{int(h[2:4], 16) % 20}</span></td><td><a class="download" data-default="{e(mag)}" href="{e(mag)}">magnet</a></td></tr>')
    return f'<table class="torrents">{rows}</table>'


def torrentino(r):
    p, q, site = r.path.rstrip('/'), r.q, 'torrentino.top'
    if p == '/search':
        ts = pick(site, q=q.get('search', ''))
        return out('<section class="m-right">' + ''.join(map(tile, page(site, ts, q.get('page')))) + '</section>' + ''.join(map(torrents, ts)))
    if p in ('/movies', '/serials'):
        f = [('genre', q.get('genres')), ('country', q.get('countries')), ('rating', q.get('rating-from')), ('quality', q.get('quality'))]
        return out('<section class="m-right">' + ''.join(map(tile, page(site, pick(site, p, f, q.get('sort')), q.get('page')))) + '</section>')
    m = re.fullmatch(r'/(movie|serial)/(\d+)-[\w-]*(/torrents)?', p)
    t = m and title_of(site, m[2])
    if not t or (m[1] == 'serial') != (t['type'] == 'serial'):
        return None
    if m[3]:
        s, n = num(q.get('season')), num(q.get('episode'))
        return (s, n) in eps(t) and out(f'<h1 class="module-header">{e(t["title"])}: сезон {s}, серия {n}</h1>' + torrents(t, s, n))
    return out(torrentino_article(t, f'{base(site)}{p}'))


def torrentino_article(t, url):
    ep = lambda s, n: e(f'{url}/torrents?season={s}&episode={n}')
    rows = lambda s: ''.join(f'<tr class="item"><td class="episode"><a href="{ep(s, n)}">{n}</a></td>'
                             f'<td class="name"><a href="{ep(s, n)}">Серия {n}</a></td></tr>' for s2, n in eps(t, s))
    video = ('<div class="tab-container">' + ''.join(f'<h4><a href="#season-{s}">Сезон {s}</a></h4><table class="seasons">{rows(s)}</table>'
                                                     for s in range(1, len(t['seasons']) + 1)) + '</div>') if 'seasons' in t else torrents(t)
    tok = lambda voc, x: next(a for a in voc if voc[a] == x and re.fullmatch('[a-z-]+', a))
    tags = lambda xs, key, voc: ', '.join(f'<a href="/movies?{key}={tok(voc, x)}"><span>{e(x)}</span></a>' for x in xs)
    people = lambda xs: ', '.join(f'<span>{e(x)}</span>' for x in xs)
    img = lambda k: f'{base("torrentino.top")}/img/frames/{t["id"]}-{k}'
    return (f'<h1 class="module-header">{e(t["title"])}</h1><h2 itemprop="alternateName">{e(t["original"])}</h2>'
            f'<div class="specialty">{e(t["description"])}</div><table class="info">'
            f'<tr><td>Жанр</td><td>{tags(t["genres"], "genres", GEN)}</td></tr><tr><td>Страна</td><td>{tags(t["countries"], "countries", CTRY)}</td></tr>'
            f'<tr><td>Год</td><td itemprop="copyrightYear">{t["year"]}</td></tr><tr><td>Время</td><td itemprop="duration">{t["duration"]}</td></tr>'
            f'<tr><td>Режиссёр</td><td itemprop="director">{people(t["director"])}</td></tr>'
            f'<tr><td>В ролях</td><td itemprop="actor">{people(t["actors"])}</td></tr></table>'
            '<script>var gallery = {data: [' + ','.join(f'{{img: "{img(k)}.png", thumb: "{img(k)}s.png"}}' for k in (1, 2, 3)) + ']};</script>'
            + video + '<div class="comments">'
            + ''.join(f'<div class="item"><span class="name">{e(a)}</span> <span class="date">{d}</span><div class="text">{e(x)}</div></div>'
                      for a, d, x in t['reviews'])
            + '</div><section class="m-right">' + ''.join(map(tile, similar('torrentino.top', t))) + '</section>')


# ---- moonwalk.co (search), moonwalk.cc (iframe, player script, manifest, m3u8) for MoonwalkLoader

MW = {md5('mw' + i)[:12]: t for i, t in T.items()}
MW_KEY, MW_FIELD = md5('mw_key')[:16], 'd0c7a5'
utoken = lambda vt: md5('ut' + vt)


def moonwalk_search(r):
    if r.path != '/moonwalk/search_as':
        return None
    rows = ''
    for tok, t in MW.items():
        if found(t, r.q.get('sq', '')):
            code = (f"showCode('<iframe src=\\'http://moonwalk.pw/{'serial' if 'seasons' in t else 'video'}/{tok}/iframe\\' width=\\'640\\' "
                    f"height=\\'480\\' frameborder=\\'0\\' allowfullscreen></iframe>')")
            rows += (f'<tr><td>{e(t["title"])}</td><td>{t["year"]}</td><td>{e(t["original"])}</td><td>Дубляж</td>'
                     f'<td><div class="btn btn-xs" onclick="{e(code)}">Код</div></td></tr>')
    return out(f'<table class="table table-striped"><tr><th>Название</th><th>Год</th><th>Оригинал</th><th>Перевод</th><th></th></tr>{rows}</table>')


def moonwalk(r):
    p, q, host = r.path, r.q, 'http://moonwalk.cc'
    m = re.fullmatch(r'/(video|serial)/(\w+)/iframe', p)
    if m:
        t = MW.get(m[2])
        if not t or (m[1] == 'serial') != ('seasons' in t):
            return None
        if m[1] == 'serial' and 'episode' not in q:
            if 'season' not in q:
                return out(f"<script>var player = {{\n  serial_token: '{m[2]}',\n  seasons: [{','.join(map(str, range(1, len(t['seasons']) + 1)))}],\n}};</script>")
            s = num(q['season'])
            return out(f"<script>var player = {{\n  episodes: [{','.join(f'[{s},{n}]' for s2, n in eps(t, s))}],\n  season: {s}\n}};</script>")
        vt = m[2] + (f's{num(q.get("season"))}e{num(q.get("episode"))}' if m[1] == 'serial' else '')
        return out(f"<html><head><script src=\"/assets/video.js\"></script></head><body><div id=\"player\"></div><script>\nvar video_id = '{t['id']}';\n"
                   f"VideoBalancer({{\n  proto: 'http://',\n  host: 'moonwalk.cc',\n  user_token: '{utoken(vt)}',\n  video_token: '{vt}',\n"
                   f"  partner_id: 1,\n  domain_id: 2,\n  serial_token: null\n}});\n</script></body></html>")
    if p == '/assets/video.js':
        return out(f'!function(n){{var e={{mw_key:"{MW_KEY}",mw_pid:null,p_domain_id:null,ad_attr:0,iframe_version:"2.1"}};n.{MW_FIELD}=e.mw_key}}(window);',
                   'application/javascript')
    m = re.fullmatch(r'/(?:manifests/)?video/([0-9a-f]{12})(?:s(\d+)e(\d+))?/(all|index\.m3u8|mp4\.json|(\d+)\.m3u8)', p)
    t = m and MW.get(m[1])
    if not t or bool(m[2]) != ('seasons' in t) or (m[2] and (num(m[2]), num(m[3])) not in eps(t)):
        return None
    vt, se = m[0].split('/')[-2], m[2] and (num(m[2]), num(m[3])) or ()
    if m[4] == 'all':
        if (r.method != 'POST' or r.form.get(MW_FIELD) != t['id'] or r.form.get('mw_key') != MW_KEY
                or r.headers.get('X-Access-Level') != utoken(vt)):
            return DENY
        return js({'mans': {'manifest_m3u8': f'{host}/video/{vt}/index.m3u8', 'manifest_mp4': f'{host}/video/{vt}/mp4.json'}})
    if m[4] == 'mp4.json':
        return js({str(qq): vid('moonwalk.cc', t, qq, *se) for qq in t['qualities']})
    m3u = lambda body: out('#EXTM3U\n' + body, 'application/vnd.apple.mpegurl')
    if m[5]:
        return m3u(f'#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n{host}/video/{vt}/{m[5]}/seg0.ts\n#EXT-X-ENDLIST\n')
    return m3u(''.join(f'#EXT-X-STREAM-INF:BANDWIDTH={qq * 2000},RESOLUTION={-(-qq * 16 // 9)}x{qq}\n{host}/video/{vt}/{qq}.m3u8\n' for qq in t['qualities']))


# ---- hdgo.club (HdgoLoader: search POST, result page, iframe, player, media list, redirect to the file)

def hdgo(r):
    p, q, site = r.path, r.q, 'hdgo.club'
    if p in ('/films', '/serials') and r.method == 'POST':
        ts = [t for t in C['titles'] if found(t, r.form.get('search', '')) and (t['type'] == 'film') == (p == '/films')]
        return out(''.join(f'<div><div class="li_gen"><div class="btn-primary13"><a class="btn-primary" href="//{site}/movie/{t["id"]}/">Смотреть</a></div>'
                           f'<div>{e(t["title"])}</div><div><span>{t["year"]}</span></div><div>{e(", ".join(t["genres"]))}</div>'
                           f'<div><small>{t["imdb"]}</small></div></div></div>' for t in ts))
    m = re.fullmatch(r'/(movie|iframe|player|frame)/(\d+)/', p)
    t = m and T.get(m[2])
    if t:
        frame = lambda x: out(f'<div class="player"><iframe src="{x}" width="640" height="360" frameborder="0" allowfullscreen></iframe></div>')
        if m[1] == 'movie':
            return frame(f'//{site}/iframe/{t["id"]}/')
        if m[1] == 'iframe':
            return frame(f'http://{site}/player/{t["id"]}/')
        s, n = num(q.get('season'), 0), num(q.get('episode'), 0)
        if m[1] == 'player':
            if not r.headers.get('Referer'):
                return DENY
            if 'seasons' in t and not n:
                opts = [(x, f'Сезон {x}') for x in range(1, len(t['seasons']) + 1)] if not s else [(x, f'Серия {x}') for s2, x in eps(t, s)]
                return out(f'<select name="{"episode" if s else "season"}">' + ''.join(f'<option value="{v}">{w}</option>' for v, w in opts) + '</select>')
            return frame(f'//{site}/frame/{t["id"]}/' + (f'?season={s}&episode={n}' if n else ''))
        se = f's{s}e{n}/' if 'seasons' in t else ''
        if se and (s, n) not in eps(t):
            return None
        media = json.dumps([{'url': f'http://{site}/media/{t["id"]}/{se}{QS.index(qq) + 2}/video.mp4', 'quality': qq} for qq in t['qualities']])
        return out(f'<script>var config = {{\n  media: {media},\n  autoplay: false\n}};</script>')
    m = re.fullmatch(r'/media/(\d+)/(?:s(\d+)e(\d+)/)?([2-5])/video\.mp4', p)
    t = m and T.get(m[1])
    return t and out(b'', 'video/mp4', status=302, hdrs=[('Location', vid(site, t, QS[int(m[4]) - 2], *(m[2] and (m[2], m[3]) or ())))])


# ---- torrent trackers (TorrentSource search, TorrentRow.resolveMagnetLink): every title's torrents, one per season and
#      quality, on rutor.is (HTML search, pages) and js1/3/4/5.tparser.org (JSONP), whose links lead to the tracker pages

RATE = {480: 8, 720: 20, 1080: 40, 2160: 90}  # MB per minute of video


def size(t, q, k=1):
    mb = int(re.match(r'\d+', t['duration'])[0]) * k * RATE[q]
    return f'{mb / 1024:.2f} GB' if mb >= 1024 else f'{mb} MB'


def tors(t):
    """(id, name, size, seeders, leechers, magnet) of each torrent of t."""
    for s, k in list(enumerate(t.get('seasons', []), 1)) or [(None, 1)]:
        for q in t['qualities']:
            h = hashlib.sha1(f'{t["id"]}:{s}:None:{q}'.encode()).hexdigest()
            name = f'{t["title"]} / {t["original"]} ({t["year"]})' + (f' [S{s:02}]' if s else '') + f' {q}p'
            yield str(int(h[:6], 16)), name, size(t, q, k), int(h[:2], 16) % 60 + 1, int(h[2:4], 16) % 20, f'magnet:?xt=urn:btih:{h}&dn={quote(name)}'


TOR = {x[0]: x for t in C['titles'] for x in tors(t)}
hold = lambda q: [x for x in TOR.values() if low(q.strip()) and low(q.strip()) in low(x[1])]
TPARSER = {('js1', '2'): 'http://rutor.is/torrent/{}', ('js3', '6'): 'http://maintracker.org/forum/viewtopic.php?t={}',  # Rutor, Maintracker,
           ('js5', '10'): 'http://kinozal.tv/details.php?id={}', ('js5', '9'): 'http://underver.se/viewtopic.php?t={}',  # KinozalTV, Underverse,
           ('js4', '8'): 'http://thepiratebay.org/torrent/{}'}  # ThePiratBay
TPAGE = {('rutor.is', '/torrent'): '<div id="download"><a href="{m}">magnet</a><a href="/download/{i}">.torrent</a></div>',
         ('maintracker.org', '/forum/viewtopic.php'): '<a class="magnet-link" href="{m}">magnet</a>',
         ('kinozal.tv', '/details.php'): '<iframe src="//kinozal.tv/getmagnet.php?id={i}"></iframe>',
         ('kinozal.tv', '/getmagnet.php'): '<a href="{m}">magnet</a>', ('underver.se', '/viewtopic.php'): '<a href="{m}">magnet</a>',
         ('thepiratebay.org', '/torrent'): '<div class="download"><a href="{m}">Get this torrent</a></div>'}


def tparser(r):
    m, cb = re.fullmatch(r'/(js\d)/(\d+)\.tor\.php', r.path), r.q.get('callback')
    link = m and r.host == f'{m[1]}.tparser.org' and TPARSER.get(m.groups())
    if not link or not cb:
        return None
    sr = [{'name': n, 'size': z.split()[0], 't': z.split()[1], 's': str(se), 'l': str(le), 'link': link.format(i), 'z': '1', 'k': 'video'}
          for i, n, z, se, le, mag in hold(r.q.get('jsonpx', ''))]  # no 'm': the app fetches the magnet from the link
    return out(f'{cb}(' + json.dumps({'sr': sr}, ensure_ascii=False).replace("'", '\\u0027') + ')', 'application/javascript')


def rutor(r):
    m = re.fullmatch(r'/search/0/0/000/10/(.*)', r.path)
    if not m:
        return tracker(r)
    return out('<div id="index"><table>' + ''.join(
        f'<tr class="{("gai", "tum")[k % 2]}"><td><a href="/download/{i}">torrent</a><a href="{e(mag)}">magnet</a><a href="/torrent/{i}">{e(n)}</a></td>'
        f'<td align="right">0</td><td align="right">{z}</td><td><span class="green">{se}</span> <span class="red">{le}</span></td></tr>'
        for k, (i, n, z, se, le, mag) in enumerate(hold(m[1]))) + '</table></div>')


def tracker(r):
    """A torrent's page on its tracker, holding the magnet where TorrentRow.resolveMagnetLink looks for that tracker."""
    m = re.fullmatch(r'(/torrent)/(\d+)(?:/.*)?', r.path)
    p, i = m.groups() if m else (r.path, r.q.get('t') or r.q.get('id', ''))
    page, x = TPAGE.get((r.host, p)), TOR.get(i)
    return page and x and out(f'<h1>{e(x[1])}</h1>' + page.format(i=i, m=e(x[5])), cs='windows-1251' if r.host == 'kinozal.tv' else 'utf-8')


# ---- www.kinopoisk.ru search, windows-1251 (kinopoisk/SearchTask), getmovie.cc film info (MovieInfoTask → MovieInfo)

KP = {str(t['kinopoisk']['id']): t for t in C['titles']}


def kinopoisk(r):
    m = re.fullmatch(r'/s/type/film/find/(.+?)/?', unquote(r.raw, 'cp1251'))  # the app percent-encodes the query in cp1251
    if not m:
        return None
    ts = sorted((t for t in C['titles'] if found(t, m[1])), key=lambda t: low(t['title']) != low(m[1].strip()))
    el = lambda t, c: (f'<div class="element{c}"><p class="name"><a href="/film/{t["kinopoisk"]["id"]}/" data-id="{t["kinopoisk"]["id"]}">'
                       f'{e(t["title"])}</a> <span class="year">{t["year"]}</span></p><div class="rating">{t["kp"]}</div></div>')
    # the best match is both div.most_wanted and the first div.element, which the app skips in the list
    return out('<div class="search_results">' + ''.join(el(t, ' most_wanted' * (k == 0)) for k, t in enumerate(ts)) + '</div>', cs='windows-1251')


def getmovie(r):
    t = KP.get(r.q.get('id', ''))
    if r.path != '/api/kinopoisk.json' or not t:
        return None
    if not r.q.get('token'):
        return DENY
    k, img = t['kinopoisk'], lambda x: f'{base(r.host)}/img/{x}.png'
    who = lambda xs: [{'name_person_ru': x, 'photos_person': img(f'person/{md5(x)[:10]}')} for x in xs]
    return js({'name_ru': t['title'], 'year': str(t['year']), 'country': ', '.join(t['countries']), 'genre': ', '.join(t['genres']),
               'premier': k['premiere'], 'premier_rus': k['premiere_ru'], 'description': t['description'],
               'poster_film_big': img(f'kp/{k["id"]}'), 'poster_film_small': img(f'kp/{k["id"]}s'), 'trailer': vid(r.host, t, 720, tag='trailer_'),
               'trailer_duration': k['trailer'], 'age_limit': k['age'], 'time_film': t['duration'], 'rating': {'imdb': str(t['imdb']), 'kp_rating': str(t['kp'])},
               'studio': k['studio'], 'creators': {'director': who(t['director']), 'actor': who(t['actors']), 'producer': who(k['producer']),
                                                   'writer': who(k['writer']), 'operator': who(k['operator'])},
               'screen_film': [{'preview': img(f'frames/{t["id"]}-{n}')} for n in (1, 2, 3)]})


# ---- update.example (UpdateChecker, ReleaseInfo): catalogue.json's "release", read per request, and its APK

def axml(pkg, code, name):
    """Binary AndroidManifest.xml: <manifest package android:versionCode android:versionName><application/></manifest>."""
    ss = ['versionCode', 'versionName', 'android', 'http://schemas.android.com/apk/res/android', 'package', 'manifest', 'application', pkg, name]
    offs = [sum(4 + 2 * len(x) for x in ss[:k]) for k in range(len(ss))]
    pool = b''.join(struct.pack('<H', len(x)) + x.encode('utf-16-le') + b'\0\0' for x in ss)
    pool += b'\0' * (-len(pool) % 4)
    head = 28 + 4 * len(ss)
    sp = struct.pack(f'<HHIIIIII{len(ss)}I', 1, 28, head + len(pool), len(ss), 0, 0, head, 0, *offs) + pool
    node = lambda typ, body: struct.pack('<HHIIi', typ, 16, 16 + len(body), 1, -1) + body
    attr = lambda ns, n, typ, data: struct.pack('<iiiHBBI', ns, n, -1 if typ == 0x10 else data, 8, 0, typ, data)  # 0x10 int, 3 string
    start = lambda n, attrs: node(0x102, struct.pack('<iiHHHHHH', -1, n, 20, 20, len(attrs), 0, 0, 0) + b''.join(attrs))
    end = lambda n: node(0x103, struct.pack('<ii', -1, n))
    doc = (sp + struct.pack('<HHIII', 0x180, 8, 16, 0x0101021b, 0x0101021c) + node(0x100, struct.pack('<ii', 2, 3))
           + start(5, [attr(3, 0, 0x10, code), attr(3, 1, 3, 8), attr(-1, 4, 3, 7)]) + start(6, []) + end(6) + end(5) + node(0x101, struct.pack('<ii', 2, 3)))
    return struct.pack('<HHI', 3, 8, 8 + len(doc)) + doc


def update(r):
    x = json.load(open(CATALOGUE, encoding='utf-8'))['release']
    apk = f'/LazyMediaDeluxe-{x["version_name"]}.apk'
    if r.path == '/release.json':
        return js({'release': {k: x[k] for k in ('version_code', 'version_name', 'date', 'description')} | {'urls': [f'http://{r.host}{apk}']}})
    if r.path == apk:
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:  # unsigned: UpdateChecker's signature check rejects it
            z.writestr(zipfile.ZipInfo('AndroidManifest.xml'), axml(x['package'], x['version_code'], x['version_name']), zipfile.ZIP_DEFLATED)
        return out(buf.getvalue(), 'application/vnd.android.package-archive')


# ---- dispatch

HOSTS = {'tree.tv': treetv, 'player.tree.tv': treeplayer, 'settings.example': settings, 'filmix.cc': filmix, 'm.filmix.cc': filmix,
         'kongkino.cc': kongkino, 'tivio.net': tivio, 'android.mzona.net': zona, 'www.kinokiwi.com': kiwi, 'torrentino.top': torrentino,
         'moonwalk.co': moonwalk_search, 'moonwalk.cc': moonwalk, 'hdgo.club': hdgo, 'rutor.is': rutor,
         **{f'js{k}.tparser.org': tparser for k in (1, 3, 4, 5)}, **dict.fromkeys(('maintracker.org', 'kinozal.tv', 'underver.se', 'thepiratebay.org'), tracker),
         'www.kinopoisk.ru': kinopoisk, 'getmovie.cc': getmovie, 'update.example': update}


class Handler(BaseHTTPRequestHandler):
    protocol_version, server_version = 'HTTP/1.1', 'stub-sites'

    def do_GET(self):
        self.answer('GET')

    def do_POST(self):
        self.answer('POST')

    def do_HEAD(self):
        self.answer('HEAD')

    def answer(self, method):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        u, n = urlsplit(self.path), int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(n).decode('utf-8', 'replace') if n else ''
        first = lambda qs, enc='utf-8': {k: v[0] for k, v in parse_qs(qs, keep_blank_values=True, encoding=enc).items()}
        r = types.SimpleNamespace(method=method, host=host, tls=isinstance(self.connection, ssl.SSLSocket), path=unquote(u.path) or '/', raw=u.path, headers=self.headers, form=first(body),
                                  q=first(u.query, 'cp1251' if host in CP1251 else 'utf-8'), xhr=self.headers.get('X-Requested-With') == 'XMLHttpRequest',
                                  cookies=dict(c.strip().split('=', 1) for c in (self.headers.get('Cookie') or '').split(';') if '=' in c))
        try:
            res = static(r) or HOSTS.get(host, lambda r: None)(r) or NOPE
        except Exception as x:
            print(f'stub sites: {host}{self.path}: {x!r}', file=sys.stderr)
            res = out('error', 'text/plain', status=500)
        status, ctype, data, hdrs = res
        self.send_response(status)
        for k, v in [('Content-Type', ctype), ('Content-Length', str(len(data)))] + hdrs:
            self.send_header(k, v)
        self.end_headers()
        if method != 'HEAD':
            self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write(f'{self.headers.get("Host", "-") if hasattr(self, "headers") else "-"} {fmt % args}\n')


class Log:
    """stderr that outlives the build which started the server: once nobody reads it, lines are dropped."""
    def write(self, text):
        try:
            sys.__stderr__.write(text)
            sys.__stderr__.flush()
        except OSError:
            pass

    def flush(self):
        pass


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, address):
        print(f'stub sites: connection from {address[0]} failed: {sys.exc_info()[1]!r}', file=sys.stderr)


# ---- --check: which filter/order tokens of arrays.xml the server does not understand

RAW = {'treetv': '/', 'kinokong': '/', 'filmix': '/', 'torentino': '&=#?', 'torrentino': '&=#?', 'kinokiwi': '"&'}


def check(path):
    import xml.etree.ElementTree as ET
    bad = notes = 0
    for arr in ET.parse(path).getroot().iter('string-array'):
        name = arr.get('name', '')
        kind = 'sort' if name.startswith('orders_') else next((k for k in ('genre', 'country', 'year', 'rating', 'quality') if k in name), None)
        if not name.startswith(('orders_', 'filter_')):
            continue
        site = name.split('_')[1]
        for item in arr.iter('item'):
            tok = (item.text or '').replace('\\', '').split('|')[0].strip()
            why = None
            if site == 'zona' and tok:
                ks = [classify(x) for x in re.split(ZONA_SPLIT, tok) if x]
                why = None if len(ks) == 1 and ks[0][0] == kind and (kind == 'sort' or pred(kind, ks[0][1])) else f'reads as {ks}'
                notes += not tok.startswith('/')
            elif any(c in tok for c in RAW.get(site, '')):
                why = 'holds a character that breaks the URL'
            elif norm(tok) and not (sortkey(tok) if kind == 'sort' else kind and pred(kind, tok)):
                why = f'is no known {kind}'
            if why:
                bad += 1
                print(f'{name}: "{tok}" {why}')
    if notes:
        print(f'note: {notes} zona token(s) lack a leading "/"; understood, but the app then asks for paths like /moviessort-date')
    print(f'{bad} token(s) not understood' if bad else 'all filter/order tokens understood')
    return 1 if bad else 0


def main():
    if sys.argv[1:2] == ['--check']:
        sys.exit(check(sys.argv[2]))
    servers = []
    try:
        for port in (80, 443):
            servers.append(Server(('127.0.0.1', port), Handler))
    except OSError as x:
        for s in servers:
            s.server_close()
        print(f'stub sites: 127.0.0.1:{port} is taken ({x.strerror}); not starting', file=sys.stderr)
        sys.exit(0 if x.errno == 98 else 1)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
    servers[1].socket = ctx.wrap_socket(servers[1].socket, server_side=True, do_handshake_on_connect=False)
    print('stub sites: serving http://127.0.0.1:80 and https://127.0.0.1:443', file=sys.stderr)
    sys.stderr = Log()
    threading.Thread(target=servers[0].serve_forever, daemon=True).start()
    servers[1].serve_forever()


if __name__ == '__main__':
    main()
