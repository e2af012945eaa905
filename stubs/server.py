#!/usr/bin/env python3
"""Stand-in for the portal API and for the search engines (Python 3, standard library only).

The app calls a portal on many *.example host names and reads search-engine result pages; none of
them can be reached here. This one server answers all of them on 127.0.0.1:80 (stubs/hosts maps every
host name to 127.0.0.1; the JVM reads it with -Djdk.net.hosts.file=<abs>/stubs/hosts).

START    python3 stubs/server.py [datafile]      (default: stubs/seed.json beside this file; needs root for port 80)
         Exits with status 2 and a message when 127.0.0.1:80 is already taken, 1 on a bad data file.
         State lives in memory, seeded from the data file; every answer is computed from state + request.
         One line is printed per request: time, method, host+path, what was done. HTTP/1.1 keep-alive.

ROUTING  Engine hosts (list below) are answered as search engines whatever the path. Any other host is the
         portal, routed by path only: "/android/X.do" and "/api/android/X.do" (optional trailing "/"), also
         "/android/images/", "/api/seek/write/" (or "/seek/write/"). GET and POST are the same. Query and body
         parameters are merged (body wins); bodies may be form-urlencoded or multipart/form-data. `sec` and `ver`
         are ignored (the malformed "ver=7?sec=..&ver=7&uid=" of logout.do parses fine). Every answer of a known call
         is 200, application/json; charset=utf-8, {"state": bool, "info": ...}; errors are state false + a string info.
         Unknown X.do: 404 {"state":false,"info":"unknown call X.do"}. Any other GET: an HTML page (a listing's
         detail page when the URL is a listing's pc_url/url/wap_url, the shop page, the statistics page, or a
         plain placeholder page). /img/...: images (see IMAGES).

SESSIONS Login and otherlogin answer "Set-Cookie: PHPSESSID=<sid>; path=/; domain=.example" (no domain when the
         Host is not *.example) so one login is sent to every *.example host (Apache HttpClient, under loopj, keeps
         it; curl refuses a cookie for a top-level domain, so curl tests send "Cookie: PHPSESSID=.." by hand). A repeated login with a live session
         of the same user keeps its sid; a failed login sets no cookie. All "PHPSESSID" pairs of all Cookie
         headers are read (lenient: "PHPSESSID=x; path=/" as sent by reg.do is fine).
         NEED A SESSION (else {"state":false,"info":"请先登录"}): refresh.do, clientID.do, share.do and the album
         writes uploadphoto.do, updatephoto.do, movephoto.do, delphoto.do.
         The user of other calls is the `uid` parameter, else the session's user; no user -> state false.

PORTAL CALLS (params -> info)
  login.do       username (account, mobile or display name), password, [isfirst], [open_type, open_id: bound to
                 the user on success] -> {uid, username, jifen, ranking, photo, info}. Without `isfirst` the call is a
                 CHECK-IN (HomePageActivity/HomeFragment style): points `checkin_points` once a day, info.info =
                 "签到成功，获得N积分" or "今天已经签到过了"; with `isfirst` (LoginActivity, background re-login)
                 info.info = "登录成功". Wrong password: state false "用户名或密码错误".
  otherlogin.do  open_type (mqq|mwx|sinaweibo), open_id, [isfirst] -> as login.do; not bound: state false "没有绑定账号".
  clientID.do    uid, cid -> "ok".            logout.do  [uid] -> "退出成功" (ends the cookie's session).
  sendsms.do     user_mobile (11 digits, 1...) -> info (string) "验证码已发送至<mobile>，请注意查收"; makes a 6-digit
                 code valid `sms_ttl_seconds`, prints it, and answers exactly one Set-Cookie with a new PHPSESSID
                 (the SMS session). Registered mobile or bad number: state false + string.
  reg.do         user_mobile, smscode, user_password (>= 6), [open_type, open_id]; Cookie: the sendsms PHPSESSID.
                 Creates the user (account = username = mobile, 0 points, no shop, one empty album "默认相册"),
                 binds the open id if given -> "注册成功". Errors: state false + string.
  newlist.do     uid, page (1-based) -> array of 20 listings, newest first; past the end []. Each: id, subject,
                 content, pc_url, url, wap_url, img, createdate, refreshdate, and per engine a status (1 indexed,
                 -1 not, 0 error, null never checked) and a time ("yyyy-MM-dd HH:mm:ss" or null): pc_baidu, m_baidu,
                 pc_sogou, m_sogou, pc_haosou, m_haosou, m_shenma (+ "_time"), pc_shenma/pc_shenma_time (always null).
  refresh.do     uid, [mid] -> number refreshed (all the user's listings, or listing mid); per user and day at most
                 `refresh_limit` listings; once reached info is -1 (state false).
  newtotalmsg.do uid -> {zongshu, zong_shoulushu (any engine > 0), wei_shoulushu, shoululv, baidu_shoulushu,
                 baidu_shoululv, mbaidu_shoulushu, sogou_shoulushu, sogou_shoululv, msogou_shoulushu,
                 haosou_shoulushu, haoshou_shoulushu, haosou_shoululv, mhaosou_shoulushu, mshenma_shoulushu,
                 shenma_shoulushu, shenma_shoululv, tongji_url}; counts ints, rates "0.00".."100.00".
  totalmsg.do    uid -> {total}.
  seek/write/    data = JSON object {"<id>": {"pc_baidu":"1","pc_baidu_time":"..", ...}} or loopj nested form
                 data[0][id]=..&data[0][pc_baidu]=..&data[0][bd_uptime]=.. (time keys bd_uptime, bd_mb_uptime,
                 sg_uptime, sg_mb_uptime, hss_uptime, hs_uptime|hs_mb_uptime, sm_uptime; "data[][k]" also works).
                 No session or uid needed: items are found by id. Status 1 and -1 are stored with their time (1 with
                 no/epoch time gets now); 0 (fetch error) and -1 with an epoch time (never checked) are skipped.
                 -> "<n> updated".
  syslist.do     uid -> array of {id, title, content, createdate, date (yyyy-MM-dd, the group key), isread (0|1)},
                 the user's and everyone's (seed uid "0") messages, newest first.
  cominfo.do     uid -> {url, name} of the user's shop, or {"url": ""} when the user has none.
  images/        -> {"banner": {"720": [img1, link1, img2, link2, ...]}} (image URL, then link URL, in pairs).
  updateuser.do  multipart: uid (or the session) + one file part of any name -> {"photo": <new avatar URL>};
                 the next login answers that URL as info.photo.
  kpwords.do     uid -> array of {id, keyword}.
  tongbu.do      [uid] -> "同步完成" (a ping; suggested HYConstants.tongbu =
                 "http://www.listings.example/api/android/tongbu.do?sec=YOUR_API_SECRET").
  share.do       SHARE REWARD (shareUtil, after a successful share): [uid], [type] -> {code, jifen, total, msg}:
                 the first share of the day adds `share_points`: code 1, jifen "5", msg "恭喜您获得了5积分！";
                 later that day code 7, jifen "0", msg "只有每天的第一次分享才可以送积分噢" (code = handler what).

ALBUM API (for model.albumUtil; either path form; photo fields are named as PhotoImage's fields)
  albumlist.do   [uid] -> [{"album_id":"1","album_name":"产品图片","total":20,"cover":<url or "">}, ...]
                 (the user's albums in id order; total = photo count).
  photolist.do   album_id, page (1-based, 16 a page), [uid] -> [{"id","imageBigUrl","imageSmallUrl","imageName",
                 "album_id"}, ...] newest first; past the end []; also top-level "total" and "page".
                 An album that is not the user's: state false.
  uploadphoto.do POST multipart: album_id, [name], one file part of any name (e.g. "file") -> the new photo object
                 (its URLs serve the uploaded bytes; imageName = name or "新照片<id>").
  updatephoto.do id, name -> "修改成功"        movephoto.do  id, album_id -> "移动成功"
  delphoto.do    id -> "删除成功"              (a photo or album not the session user's: state false)

RESET  GET /stub/reset[?data=<file in the data file's folder>] (any host) reloads the state from the data file, or
         from the named one (tests start from known data).

SMS CODES  GET /stub/sms?phone=<mobile> (any host) -> {"state":true,"info":{"mobile","code","text","time"}} with the
         last code sent to that number, as the phone would get it; 404 + state false when none was sent.

SEARCH ENGINES  Each engine has an index of URLs: the seed's engine_index lists plus, for every listing, its pc_url
  (PC engines) or url (mobile engines) on each engine named in its "indexed" list. A query (first of the params
  wd, word, query, keyword, q; URL-decoded, quotes and site:/url: dropped, scheme and trailing "/" ignored,
  case-insensitive) is answered with a result page holding the URL (<a href="URL">title</a>) when indexed, else
  with the engine's NO-RESULT phrase. No query: the engine's home page (no phrase). Pages are UTF-8 HTML.
  engine (seed name)  hosts                            query URL                      page text when NOT indexed
  baidu               www.baidu.com, baidu.com         /s?wd=                         很抱歉，没有找到与该网址相关的网页。
  baidu_mb            m.baidu.com                      /s?word=                       抱歉，暂时没有找到与该网址相关的结果
  sogou               www.sogou.com                    /web?query=                    抱歉，未找到与该网址相关的网页
  sogou_mb            wap.sogou.com, m.sogou.com       /web/searchList.jsp?keyword=   没有找到相关的结果，请换个搜索词试试
  haosou              www.haosou.com, www.so.com       /s?q=                          抱歉，未找到和“Q”相关的网页。
                                                                                       + <p>建议您：检查输入是否正确，或换个关键词试试。
  haosou_mb           m.haosou.com, m.so.com           /s?q=                          抱歉，未找到和该网址相关的结果
  shenma_mb           m.sm.cn                          /s?q=                          抱歉，神马没有找到相关内容
  soso                www.soso.com                     /q?query=                      该网址未收录。您是不是想直接访问：Q
  google              www.google.com.hk                /search?q=                     找不到和您的查询“Q”相符的内容或信息。
  (Q = the query as received). A spider decides "not indexed" when its page contains the phrase; the shortest safe
  substrings: baidu 没有找到与该网址相关的网页, baidu_mb 暂时没有找到与该网址相关的结果, sogou 未找到与该网址相关的网页,
  sogou_mb 没有找到相关的结果, haosou 抱歉，未找到和 (the page also has S360Spider's 建议您：), haosou_mb
  未找到和该网址相关的结果, shenma_mb 神马没有找到相关内容, soso 未收录 / 您是不是想直接访问, google 找不到和您的查询.
  A result page never contains any of these phrases. (GoogleSpider puts the query after "#", so it only ever
  fetches the home page, which never carries the phrase.)

IMAGES   GET /img/<name>.png|.jpg on any host: a solid PNG, colour from the name, size from "_<W>x<H>" in the name
         (default 96x96). Uploads are kept in memory and served from /img/up/<n>.<ext>.

DATA FILE (JSON; see stubs/seed.json)
  settings: page_size 20, photo_page_size 16, refresh_limit 1000, checkin_points 5, share_points 5,
            sms_ttl_seconds 600, portal_base "http://www.portal.example" (base of generated URLs).
  users: [{uid, account, mobile, username, password, jifen, photo, open: [{type, id}], shop: {name, url}|null,
           keywords: [..], [checkin_date, share_date: "yyyy-MM-dd"]}]
  listings: [{id, uid, subject, content, pc_url, url, wap_url, img, createdate, indexed: [engine names],
              then one of: checked: "<time>" (statuses = the index at that time) | status: {pc_baidu: 1|-1|0|null, ...}
              with status_time | nothing (all null)}]
  engine_index: {engine: [extra indexed URLs]}   albums: [{album_id, uid, album_name}]
  photos: [{id, album_id, imageName, imageBigUrl, imageSmallUrl}]   sysmessages: [{id, uid ("0" = all), title,
  content, createdate, isread}]   banners: [{img, link}]
"""
import datetime, email.parser, email.policy, errno, hashlib, html, json, os, random, re, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

STATUS = [("pc_baidu", "baidu"), ("m_baidu", "baidu_mb"), ("pc_sogou", "sogou"), ("m_sogou", "sogou_mb"),
          ("pc_haosou", "haosou"), ("m_haosou", "haosou_mb"), ("m_shenma", "shenma_mb")]
B_TIMES = {"bd_uptime": "pc_baidu", "bd_mb_uptime": "m_baidu", "sg_uptime": "pc_sogou", "sg_mb_uptime": "m_sogou",
           "hss_uptime": "pc_haosou", "hs_uptime": "m_haosou", "hs_mb_uptime": "m_haosou", "sm_uptime": "m_shenma"}
MOBILE_ENGINES = {"baidu_mb", "sogou_mb", "haosou_mb", "shenma_mb"}
ENGINE_HOSTS = {"www.baidu.com": "baidu", "baidu.com": "baidu", "m.baidu.com": "baidu_mb", "www.sogou.com": "sogou",
                "wap.sogou.com": "sogou_mb", "m.sogou.com": "sogou_mb", "www.haosou.com": "haosou", "www.so.com": "haosou",
                "m.haosou.com": "haosou_mb", "m.so.com": "haosou_mb", "m.sm.cn": "shenma_mb", "www.soso.com": "soso",
                "www.google.com.hk": "google"}
ENGINE_NAMES = {"baidu": "百度", "baidu_mb": "百度", "sogou": "搜狗", "sogou_mb": "搜狗", "haosou": "好搜",
                "haosou_mb": "好搜", "shenma_mb": "神马", "soso": "搜搜", "google": "Google"}
NO_RESULT = {"baidu": "很抱歉，没有找到与该网址相关的网页。", "baidu_mb": "抱歉，暂时没有找到与该网址相关的结果",
             "sogou": "抱歉，未找到与该网址相关的网页", "sogou_mb": "没有找到相关的结果，请换个搜索词试试",
             "haosou": "抱歉，未找到和“{q}”相关的网页。</p><p>建议您：检查输入是否正确，或换个关键词试试。",
             "haosou_mb": "抱歉，未找到和该网址相关的结果", "shenma_mb": "抱歉，神马没有找到相关内容",
             "soso": "该网址未收录。您是不是想直接访问：{q}", "google": "找不到和您的查询“{q}”相符的内容或信息。"}
FOUND = {"baidu": "百度为您找到相关结果约1个", "baidu_mb": "为您找到相关结果", "sogou": "搜狗已为您找到约1条相关结果",
         "sogou_mb": "搜狗为您找到相关结果", "haosou": "找到相关结果约1个", "haosou_mb": "为您推荐相关结果",
         "shenma_mb": "神马为您找到相关结果", "soso": "搜搜为您找到相关网页约1篇", "google": "找到约 1 条结果"}
FMT = "%Y-%m-%d %H:%M:%S"


def now():
    return datetime.datetime.now().strftime(FMT)


def today():
    return datetime.date.today().isoformat()


def norm_url(u):
    u = (u or "").strip()
    if "%" in u:
        u = unquote(u)
    u = u.strip().strip("\"'“”")
    u = re.sub(r"^(site|url|inurl):", "", u, flags=re.I)
    u = re.sub(r"^[a-z]+://", "", u, flags=re.I)
    return u.rstrip("/").lower()


def parse_time(v):
    """'yyyy-MM-dd HH:mm:ss' or epoch ms/s -> formatted string; None for empty/null or before 2000 (never)."""
    v = ("" if v is None else str(v)).strip()
    if v in ("", "null", "0"):
        return None
    try:
        if re.fullmatch(r"\d+", v):
            n = int(v)
            t = datetime.datetime.fromtimestamp(n / 1000.0 if n > 10 ** 11 else n)
        else:
            t = datetime.datetime.strptime(v[:19], FMT)
    except (ValueError, OverflowError, OSError):
        return None
    return None if t.year < 2000 else t.strftime(FMT)


def png(w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


class State:
    def __init__(self, path):
        self.path = path
        with open(path, encoding="utf-8") as f:
            seed = json.load(f)
        self.lock = threading.RLock()
        st = {"page_size": 20, "photo_page_size": 16, "refresh_limit": 1000, "checkin_points": 5, "share_points": 5,
              "sms_ttl_seconds": 600, "portal_base": "http://www.portal.example"}
        st.update(seed.get("settings") or {})
        self.cfg = st
        self.users = {}
        for u in seed.get("users", []):
            u = dict(u)
            u["uid"] = str(u["uid"])
            u["jifen"] = int(u.get("jifen") or 0)
            u.setdefault("open", [])
            u.setdefault("photo", "%s/img/avatar_%s_96x96.png" % (st["portal_base"], u["uid"]))
            self.users[u["uid"]] = u
        self.listings = {}
        self.index = {e: {} for e in ENGINE_NAMES}
        for l in seed.get("listings", []):
            l = dict(l)
            l["id"], l["uid"] = str(l["id"]), str(l["uid"])
            for e in l.get("indexed", []):
                url = l["url"] if e in MOBILE_ENGINES else l["pc_url"]
                self.index[e][norm_url(url)] = (url, l["subject"])
            l["status"], l["time"] = {}, {}
            for key, eng in STATUS:
                if l.get("checked"):
                    l["status"][key] = 1 if eng in l.get("indexed", []) else -1
                    l["time"][key] = l["checked"]
                else:
                    v = (l.get("status") or {}).get(key)
                    l["status"][key] = v
                    l["time"][key] = l.get("status_time") if v is not None else None
            l.setdefault("refreshdate", None)
            self.listings[l["id"]] = l
        for e, urls in (seed.get("engine_index") or {}).items():
            for url in urls:
                self.index[e][norm_url(url)] = (url, url)
        self.albums = {str(a["album_id"]): dict(a, album_id=str(a["album_id"]), uid=str(a["uid"]))
                       for a in seed.get("albums", [])}
        self.photos = {str(p["id"]): dict(p, id=str(p["id"]), album_id=str(p["album_id"])) for p in seed.get("photos", [])}
        self.sysmsgs = [dict(m, id=str(m["id"]), uid=str(m.get("uid", "0"))) for m in seed.get("sysmessages", [])]
        self.banners = seed.get("banners", [])
        self.sessions, self.sms, self.sms_last, self.uploads = {}, {}, {}, {}
        ids = [int(x) for x in list(self.users) + list(self.listings) + list(self.albums) + list(self.photos) if x.isdigit()]
        self.seq = max([1000] + ids)

    def next_id(self):
        self.seq += 1
        return self.seq

    def new_sid(self):
        return "%032x" % random.getrandbits(128)

    def find_user(self, name):
        for u in self.users.values():
            if name and name in (u.get("account"), u.get("mobile"), u.get("username")):
                return u
        return None

    def user_of_open(self, typ, oid):
        for u in self.users.values():
            if any(o["type"] == typ and o["id"] == oid for o in u["open"]):
                return u
        return None

    def ranking(self, u):
        return 1 + sum(1 for v in self.users.values() if v["jifen"] > u["jifen"])

    def user_listings(self, uid):
        ls = [l for l in self.listings.values() if l["uid"] == uid]
        return sorted(ls, key=lambda l: (l["createdate"], int(l["id"]) if l["id"].isdigit() else 0), reverse=True)


S = None  # the State, set in main()
DATA = None  # the data file named at the start


class Req:
    def __init__(self, handler, method, host, path, params, pairs, files, sids):
        self.h, self.method, self.host, self.path = handler, method, host, path
        self.p, self.pairs, self.files, self.sids = params, pairs, files, sids
        self.headers = []  # extra response headers

    def session_user(self):
        for sid in self.sids:
            uid = S.sessions.get(sid)
            if uid in S.users:
                return S.users[uid]
        return None

    def user(self):
        uid = self.p.get("uid", "").strip()
        if uid:
            return S.users.get(uid)
        return self.session_user()


def ok(info, note, **extra):
    d = {"state": True, "info": info}
    d.update(extra)
    return d, note


def fail(info, note=None):
    return {"state": False, "info": info}, note or ("refused: " + str(info))


def need_user(r):
    u = r.user()
    return u, (None if u else fail("用户不存在或未登录", "refused: no user (uid=%r)" % r.p.get("uid")))


def need_session(r):
    u = r.session_user()
    return u, (None if u else fail("请先登录", "refused: no session"))


# ---------------------------------------------------------------- portal calls
def user_info(u, msg):
    return {"uid": u["uid"], "username": u["username"], "jifen": str(u["jifen"]), "ranking": str(S.ranking(u)),
            "photo": u["photo"], "info": msg}


def login_ok(r, u, how):
    sid = next((s for s in r.sids if S.sessions.get(s) == u["uid"]), None) or S.new_sid()
    S.sessions[sid] = u["uid"]
    cookie = "PHPSESSID=%s; path=/" % sid
    if r.host.endswith(".example") or r.host == "example":
        cookie += "; domain=.example"
    r.headers.append(("Set-Cookie", cookie))
    if "isfirst" in r.p:
        msg = "登录成功"
    elif u.get("checkin_date") == today():
        msg = "今天已经签到过了"
    else:
        u["checkin_date"] = today()
        u["jifen"] += int(S.cfg["checkin_points"])
        msg = "签到成功，获得%s积分" % S.cfg["checkin_points"]
    return ok(user_info(u, msg), "%s ok uid=%s sid=%s.. (%s)" % (how, u["uid"], sid[:8], msg))


def bind_open(u, typ, oid):
    if typ and oid and not S.user_of_open(typ, oid):
        u["open"].append({"type": typ, "id": oid})


def api_login(r):
    name, pw = r.p.get("username", ""), r.p.get("password", "")
    u = S.find_user(name)
    if not u or u["password"] not in (pw, pw.replace(" ", "+")):
        return fail("用户名或密码错误", "login refused for %r" % name)
    bind_open(u, r.p.get("open_type"), r.p.get("open_id"))
    return login_ok(r, u, "login")


def api_otherlogin(r):
    u = S.user_of_open(r.p.get("open_type", ""), r.p.get("open_id", ""))
    if not u:
        return fail("没有绑定账号", "otherlogin: %s/%s not bound" % (r.p.get("open_type"), r.p.get("open_id")))
    return login_ok(r, u, "otherlogin")


def api_clientid(r):
    u, err = need_session(r)
    if err:
        return err
    u["cid"] = r.p.get("cid", "")
    return ok("ok", "clientID uid=%s cid=%r" % (u["uid"], u["cid"]))


def api_logout(r):
    ended = [s for s in r.sids if s in S.sessions]
    for s in ended:
        del S.sessions[s]
    return ok("退出成功", "logout uid=%s, %d session(s) ended" % (r.p.get("uid", ""), len(ended)))


def api_sendsms(r):
    mobile = r.p.get("user_mobile", "").strip()
    if not re.fullmatch(r"1\d{10}", mobile):
        return fail("手机号码格式不正确")
    if S.find_user(mobile):
        return fail("该手机号已注册")
    code, sid = "%06d" % random.randint(0, 999999), S.new_sid()
    S.sms[sid] = {"mobile": mobile, "code": code, "expires": datetime.datetime.now().timestamp() + S.cfg["sms_ttl_seconds"]}
    S.sms_last[mobile] = {"mobile": mobile, "code": code, "time": now(),
                          "text": "您的验证码是%s，%d分钟内有效，请勿泄露。" % (code, S.cfg["sms_ttl_seconds"] // 60)}
    r.headers.append(("Set-Cookie", "PHPSESSID=%s; path=/" % sid))
    return ok("验证码已发送至%s，请注意查收" % mobile, "SMS to %s: code %s (sms session %s..)" % (mobile, code, sid[:8]))


def api_reg(r):
    mobile, code, pw = r.p.get("user_mobile", "").strip(), r.p.get("smscode", "").strip(), r.p.get("user_password", "")
    sms = next((S.sms[s] for s in r.sids if s in S.sms), None)
    if not sms:
        return fail("请先获取验证码")
    if sms["mobile"] != mobile:
        return fail("手机号码与验证码不符")
    if sms["expires"] < datetime.datetime.now().timestamp():
        return fail("验证码已过期")
    if sms["code"] != code:
        return fail("验证码错误")
    if len(pw) < 6:
        return fail("密码不能少于6位")
    if S.find_user(mobile):
        return fail("该手机号已注册")
    typ, oid = r.p.get("open_type", ""), r.p.get("open_id", "")
    if typ and oid and S.user_of_open(typ, oid):
        return fail("该第三方账号已绑定其他用户")
    uid = str(max(int(x) for x in S.users) + 1 if S.users else 1)
    u = {"uid": uid, "account": mobile, "mobile": mobile, "username": mobile, "password": pw, "jifen": 0,
         "photo": "%s/img/avatar_%s_96x96.png" % (S.cfg["portal_base"], uid), "open": [], "shop": None, "keywords": []}
    bind_open(u, typ, oid)
    S.users[uid] = u
    aid = str(S.next_id())
    S.albums[aid] = {"album_id": aid, "uid": uid, "album_name": "默认相册"}
    for s in [s for s in r.sids if s in S.sms]:
        del S.sms[s]
    return ok("注册成功", "registered uid=%s mobile=%s%s" % (uid, mobile, " bound %s/%s" % (typ, oid) if oid else ""))


def listing_json(l):
    d = {k: l.get(k) for k in ("id", "subject", "content", "pc_url", "url", "wap_url", "img", "createdate", "refreshdate")}
    for key, _ in STATUS:
        d[key], d[key + "_time"] = l["status"][key], l["time"][key]
    d["pc_shenma"], d["pc_shenma_time"] = None, None
    return d


def api_newlist(r):
    u, err = need_user(r)
    if err:
        return err
    try:
        page = max(1, int(r.p.get("page") or 1))
    except ValueError:
        page = 1
    n = int(S.cfg["page_size"])
    ls = S.user_listings(u["uid"])
    items = [listing_json(l) for l in ls[(page - 1) * n: page * n]]
    return ok(items, "newlist uid=%s page=%d: %d of %d" % (u["uid"], page, len(items), len(ls)))


def api_refresh(r):
    u, err = need_session(r)
    if err:
        return err
    ls = S.user_listings(u["uid"])
    mid = r.p.get("mid", "").strip()
    if mid:
        ls = [l for l in ls if l["id"] == mid]
        if not ls:
            return fail("信息不存在", "refresh: listing %s is not uid %s's" % (mid, u["uid"]))
    if u.get("refresh_day") != today():
        u["refresh_day"], u["refresh_count"] = today(), 0
    left = int(S.cfg["refresh_limit"]) - u["refresh_count"]
    if left <= 0:
        return {"state": False, "info": -1}, "refresh uid=%s: daily limit %s reached -> -1" % (u["uid"], S.cfg["refresh_limit"])
    done = ls[:left]
    for l in done:
        l["refreshdate"] = now()
    u["refresh_count"] += len(done)
    return ok(len(done), "refresh uid=%s%s: %d refreshed, %d today" % (u["uid"], " mid=" + mid if mid else "",
                                                                      len(done), u["refresh_count"]))


def totals(uid):
    ls = S.user_listings(uid)
    z = len(ls)
    cnt = lambda key: sum(1 for l in ls if (l["status"][key] or 0) > 0)
    rate = lambda c: "%.2f" % (c * 100.0 / z) if z else "0.00"
    inc = sum(1 for l in ls if any((l["status"][k] or 0) > 0 for k, _ in STATUS))
    bd, mbd, sg, msg_, hs, mhs, sm = [cnt(k) for k, _ in STATUS]
    return {"zongshu": z, "zong_shoulushu": inc, "wei_shoulushu": z - inc, "shoululv": rate(inc),
            "baidu_shoulushu": bd, "baidu_shoululv": rate(bd), "mbaidu_shoulushu": mbd,
            "sogou_shoulushu": sg, "sogou_shoululv": rate(sg), "msogou_shoulushu": msg_,
            "haosou_shoulushu": hs, "haoshou_shoulushu": hs, "haosou_shoululv": rate(hs), "mhaosou_shoulushu": mhs,
            "mshenma_shoulushu": sm, "shenma_shoulushu": sm, "shenma_shoululv": rate(sm),
            "tongji_url": "%s/tongji.html?uid=%s" % (S.cfg["portal_base"], uid)}


def api_newtotalmsg(r):
    u, err = need_user(r)
    if err:
        return err
    t = totals(u["uid"])
    return ok(t, "newtotalmsg uid=%s: %d listings, %d indexed" % (u["uid"], t["zongshu"], t["zong_shoulushu"]))


def api_totalmsg(r):
    u, err = need_user(r)
    if err:
        return err
    n = len(S.user_listings(u["uid"]))
    return ok({"total": n}, "totalmsg uid=%s: %d" % (u["uid"], n))


def seek_items(r):
    items = []
    raw = r.p.get("data", "").strip()
    if raw[:1] in ("{", "["):
        obj = json.loads(raw)
        if isinstance(obj, dict):
            items = [dict(v, id=k) for k, v in obj.items() if isinstance(v, dict)]
        else:
            items = [v for v in obj if isinstance(v, dict)]
    groups, cur = {}, None
    for k, v in r.pairs:
        m = re.fullmatch(r"data\[(\d*)\]\[(\w+)\]", k)
        if not m:
            continue
        if m.group(1):
            groups.setdefault(m.group(1), {})[m.group(2)] = v
        else:
            if cur is None or m.group(2) in cur:
                cur = {}
                groups["n%d" % len(groups)] = cur
            cur[m.group(2)] = v
    return items + list(groups.values())


def api_seekwrite(r):
    try:
        items = seek_items(r)
    except ValueError as e:
        return fail("data格式错误", "seek/write: bad data (%s)" % e)
    updated, unknown, changes = 0, 0, 0
    for it in items:
        l = S.listings.get(str(it.get("id", "")))
        if not l:
            unknown += 1
            continue
        times = {v: it[k] for k, v in B_TIMES.items() if k in it}
        hit = False
        for key, _ in STATUS:
            v = str(it.get(key, "")).strip()
            if not re.fullmatch(r"-?\d+", v) or int(v) == 0:
                continue
            v = 1 if int(v) > 0 else -1
            t = parse_time(it.get(key + "_time", times.get(key)))
            if v == -1 and t is None:
                continue
            if l["status"][key] != v:
                changes += 1
            l["status"][key], l["time"][key], hit = v, t or now(), True
        updated += hit
    return ok("%d updated" % updated, "seek/write: %d item(s) received, %d updated, %d status change(s), %d unknown id(s)"
              % (len(items), updated, changes, unknown))


def api_syslist(r):
    u, err = need_user(r)
    if err:
        return err
    ms = sorted([m for m in S.sysmsgs if m["uid"] in ("0", u["uid"])], key=lambda m: m["createdate"], reverse=True)
    out = [{"id": m["id"], "title": m["title"], "content": m["content"], "createdate": m["createdate"],
            "date": m["createdate"][:10], "isread": int(m.get("isread") or 0)} for m in ms]
    return ok(out, "syslist uid=%s: %d message(s), %d unread" % (u["uid"], len(out), sum(1 for m in out if not m["isread"])))


def api_cominfo(r):
    u, err = need_user(r)
    if err:
        return err
    shop = u.get("shop")
    if not shop:
        return ok({"url": ""}, "cominfo uid=%s: no shop" % u["uid"])
    return ok({"url": shop.get("url", ""), "name": shop.get("name", "")}, "cominfo uid=%s: %s" % (u["uid"], shop.get("url")))


def api_images(r):
    arr = []
    for b in S.banners:
        arr += [b["img"], b["link"]]
    return ok({"banner": {"720": arr}}, "images: %d banner(s)" % len(S.banners))


def store_upload(r):
    if not r.files:
        return None
    name, (fname, data) = next(iter(r.files.items()))
    ext = (os.path.splitext(fname or "")[1].lower() or ".jpg")[:5]
    key = "%d%s" % (S.next_id(), ext)
    S.uploads[key] = data
    return "%s/img/up/%s" % (S.cfg["portal_base"], key), name, len(data)


def api_updateuser(r):
    u, err = need_user(r)
    if err:
        return err
    up = store_upload(r)
    if not up:
        return fail("没有收到图片", "updateuser uid=%s: no file part" % u["uid"])
    u["photo"] = up[0]
    return ok({"photo": up[0]}, "updateuser uid=%s: avatar from part %r (%d bytes) -> %s" % (u["uid"], up[1], up[2], up[0]))


def api_kpwords(r):
    u, err = need_user(r)
    if err:
        return err
    kw = [{"id": str(i + 1), "keyword": k} for i, k in enumerate(u.get("keywords") or [])]
    return ok(kw, "kpwords uid=%s: %d" % (u["uid"], len(kw)))


def api_tongbu(r):
    return ok("同步完成", "tongbu uid=%s" % r.p.get("uid", ""))


def api_share(r):
    u, err = need_session(r)
    if err:
        return err
    if u.get("share_date") == today():
        return fail({"code": 7, "jifen": "0", "total": str(u["jifen"]), "msg": "只有每天的第一次分享才可以送积分噢"},
                    "share uid=%s: not the first share today" % u["uid"])
    pts = int(S.cfg["share_points"])
    u["share_date"], u["jifen"] = today(), u["jifen"] + pts
    info = {"code": 1, "jifen": str(pts), "total": str(u["jifen"]), "msg": "恭喜您获得了%d积分！" % pts}
    return ok(info, "share uid=%s type=%s: code %d, points now %d" % (u["uid"], r.p.get("type", ""), info["code"], u["jifen"]))


# ---------------------------------------------------------------- albums
def album_photos(aid):
    return sorted([p for p in S.photos.values() if p["album_id"] == aid], key=lambda p: int(p["id"]), reverse=True)


def photo_json(p):
    return {k: p.get(k, "") for k in ("id", "imageBigUrl", "imageSmallUrl", "imageName", "album_id")}


def own_album(u, aid):
    a = S.albums.get(str(aid))
    return a if a and a["uid"] == u["uid"] else None


def own_photo(u, pid):
    p = S.photos.get(str(pid))
    return p if p and own_album(u, p["album_id"]) else None


def api_albumlist(r):
    u, err = need_user(r)
    if err:
        return err
    out = []
    for a in sorted([a for a in S.albums.values() if a["uid"] == u["uid"]], key=lambda a: int(a["album_id"])):
        ps = album_photos(a["album_id"])
        out.append({"album_id": a["album_id"], "album_name": a["album_name"], "total": len(ps),
                    "cover": ps[0]["imageSmallUrl"] if ps else ""})
    return ok(out, "albumlist uid=%s: %s" % (u["uid"], ", ".join("%s:%d" % (a["album_id"], a["total"]) for a in out)))


def api_photolist(r):
    u, err = need_user(r)
    if err:
        return err
    a = own_album(u, r.p.get("album_id", ""))
    if not a:
        return fail("相册不存在", "photolist uid=%s: album %r not the user's" % (u["uid"], r.p.get("album_id")))
    try:
        page = max(1, int(r.p.get("page") or 1))
    except ValueError:
        page = 1
    n, ps = int(S.cfg["photo_page_size"]), album_photos(a["album_id"])
    out = [photo_json(p) for p in ps[(page - 1) * n: page * n]]
    return ok(out, "photolist album=%s page=%d: %d of %d" % (a["album_id"], page, len(out), len(ps)), total=len(ps), page=page)


def api_uploadphoto(r):
    u, err = need_session(r)
    if err:
        return err
    a = own_album(u, r.p.get("album_id", ""))
    if not a:
        return fail("相册不存在", "uploadphoto: album %r not uid %s's" % (r.p.get("album_id"), u["uid"]))
    up = store_upload(r)
    if not up:
        return fail("没有收到图片", "uploadphoto: no file part")
    pid = str(S.next_id())
    p = {"id": pid, "album_id": a["album_id"], "imageName": r.p.get("name") or "新照片%s" % pid,
         "imageBigUrl": up[0], "imageSmallUrl": up[0]}
    S.photos[pid] = p
    return ok(photo_json(p), "uploadphoto album=%s: photo %s from part %r (%d bytes)" % (a["album_id"], pid, up[1], up[2]))


def photo_op(r, what):
    u, err = need_session(r)
    if err:
        return err
    p = own_photo(u, r.p.get("id", ""))
    if not p:
        return fail("照片不存在", "%s: photo %r not uid %s's" % (what, r.p.get("id"), u["uid"]))
    if what == "updatephoto":
        name = r.p.get("name", "").strip()
        if not name:
            return fail("名称不能为空")
        p["imageName"] = name
        return ok("修改成功", "updatephoto %s: name %r" % (p["id"], name))
    if what == "movephoto":
        a = own_album(u, r.p.get("album_id", ""))
        if not a:
            return fail("相册不存在", "movephoto: album %r not uid %s's" % (r.p.get("album_id"), u["uid"]))
        old, p["album_id"] = p["album_id"], a["album_id"]
        return ok("移动成功", "movephoto %s: album %s -> %s" % (p["id"], old, a["album_id"]))
    del S.photos[p["id"]]
    return ok("删除成功", "delphoto %s from album %s" % (p["id"], p["album_id"]))


API = {"login": api_login, "otherlogin": api_otherlogin, "clientID": api_clientid, "logout": api_logout,
       "sendsms": api_sendsms, "reg": api_reg, "newlist": api_newlist, "refresh": api_refresh,
       "newtotalmsg": api_newtotalmsg, "totalmsg": api_totalmsg, "syslist": api_syslist, "cominfo": api_cominfo,
       "updateuser": api_updateuser, "kpwords": api_kpwords, "tongbu": api_tongbu, "share": api_share,
       "albumlist": api_albumlist, "photolist": api_photolist, "uploadphoto": api_uploadphoto,
       "updatephoto": lambda r: photo_op(r, "updatephoto"), "movephoto": lambda r: photo_op(r, "movephoto"),
       "delphoto": lambda r: photo_op(r, "delphoto")}


# ---------------------------------------------------------------- pages
def page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body>%s</body></html>"
            % (html.escape(title), body))


def engine_page(r, eng):
    q = next((r.p[k] for k in ("wd", "word", "query", "keyword", "q") if r.p.get(k, "").strip()), None)
    name = ENGINE_NAMES[eng]
    if q is None:
        return page(name, "<form action=\"/s\"><input name=\"q\"><button>%s一下</button></form>" % name), "%s home page" % eng
    hit = S.index[eng].get(norm_url(q))
    qe = html.escape(q)
    if hit:
        body = ("<div id=\"stat\">%s</div><div class=\"result\"><h3><a href=\"%s\">%s</a></h3><cite>%s</cite></div>"
                % (FOUND[eng], html.escape(hit[0]), html.escape(hit[1]), html.escape(hit[0])))
        return page("%s_%s搜索" % (q, name), body), "%s: %s indexed" % (eng, q)
    body = "<div class=\"nors\"><p>%s</p></div>" % NO_RESULT[eng].format(q=qe)
    return page("%s_%s搜索" % (q, name), body), "%s: %s NOT indexed" % (eng, q)


def portal_page(r):
    full = norm_url("http://" + r.host + r.path)
    for l in S.listings.values():
        if full in (norm_url(l["pc_url"]), norm_url(l["url"]), norm_url(l.get("wap_url"))):
            return page(l["subject"], "<h1>%s</h1><p>%s</p><p>%s</p>" % (html.escape(l["subject"]),
                        html.escape(l["content"]), l["createdate"])), "page: listing %s" % l["id"]
    for u in S.users.values():
        if u.get("shop") and full == norm_url(u["shop"].get("url")):
            n = len(S.user_listings(u["uid"]))
            return page(u["shop"]["name"], "<h1>%s</h1><p>共%d条信息</p>" % (html.escape(u["shop"]["name"]), n)), \
                "page: shop of uid %s" % u["uid"]
    if r.path.rstrip("/").endswith("tongji.html") and r.p.get("uid") in S.users:
        t = totals(r.p["uid"])
        return page("收录统计", "<h1>收录统计</h1><p>共发布信息%d条，收录%d条，收录率%s%%</p>"
                    % (t["zongshu"], t["zong_shoulushu"], t["shoululv"])), "page: statistics of uid %s" % r.p["uid"]
    return page(r.host, "<h1>%s</h1><p>Stand-in page for http://%s%s</p>" % (html.escape(r.host), html.escape(r.host),
                html.escape(r.path))), "page: placeholder"


def stub_sms(r):
    m = S.sms_last.get(r.p.get("phone", r.p.get("mobile", "")).strip())
    if not m:
        return 404, {"state": False, "info": "no SMS sent to %r" % r.p.get("phone")}, "stub/sms: none for %r" % r.p.get("phone")
    return 200, {"state": True, "info": m}, "stub/sms: %s -> %s" % (m["mobile"], m["code"])


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandIn/1.0"

    def log_message(self, *a):
        pass

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def send(self, status, body, ctype, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def serve(self, method):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                body += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    break
        else:
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        u = urlsplit(self.path)
        host = (u.hostname or self.headers.get("Host") or "").split(":")[0].lower()
        pairs = parse_qsl(u.query, keep_blank_values=True)
        files = {}
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True) or b""
                if part.get_filename() is not None:
                    files[name] = (part.get_filename(), data)
                else:
                    pairs.append((name, data.decode("utf-8", "replace")))
        elif body:
            pairs += parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)
        sids = [v.strip() for c in (self.headers.get_all("Cookie") or []) for kv in c.split(";")
                for k, _, v in [kv.partition("=")] if k.strip().upper() == "PHPSESSID"]
        r = Req(self, method, host, u.path, dict(pairs), pairs, files, sids)
        status, ctype_out, headers = 200, "application/json; charset=utf-8", r.headers
        try:
            with S.lock:
                m = re.fullmatch(r"(?:/api)?/android/(\w+)\.do/?", u.path)
                if host in ENGINE_HOSTS:
                    out, note = engine_page(r, ENGINE_HOSTS[host])
                    ctype_out = "text/html; charset=utf-8"
                elif m:
                    fn = API.get(m.group(1))
                    out, note = fn(r) if fn else ({"state": False, "info": "unknown call %s.do" % m.group(1)}, "unknown call")
                    status = 200 if fn else 404
                elif re.fullmatch(r"(?:/api)?/android/images/?", u.path):
                    out, note = api_images(r)
                elif re.fullmatch(r"(?:/api)?/seek/write/?", u.path):
                    out, note = api_seekwrite(r)
                elif u.path.rstrip("/") == "/stub/sms":
                    status, out, note = stub_sms(r)
                elif u.path.rstrip("/") == "/stub/reset":
                    out, note = stub_reset(r)
                elif u.path.startswith("/img/"):
                    out, ctype_out, note = self.image(u.path)
                    status = 200 if out else 404
                    out = out or b"not found"
                else:
                    out, note = portal_page(r)
                    ctype_out = "text/html; charset=utf-8"
        except Exception as e:  # a stand-in must not die on odd input
            status, out, note = 500, {"state": False, "info": "stand-in error: %s" % e}, "ERROR %r" % e
        if isinstance(out, dict):
            out = json.dumps(out, ensure_ascii=False)
        if isinstance(out, str):
            out = out.encode("utf-8")
        shown = (host + u.path + ("?" + u.query if u.query else ""))
        print("%s %s %s -> %s" % (datetime.datetime.now().strftime("%H:%M:%S"), method,
                                   shown if len(shown) < 130 else shown[:127] + "...", note), flush=True)
        self.send(status, out, ctype_out, headers)

    def image(self, path):
        name = path.rsplit("/", 1)[-1]
        if path.startswith("/img/up/"):
            data = S.uploads.get(name)
            return data, "image/jpeg" if not name.endswith(".png") else "image/png", "upload %s" % name
        m = re.search(r"_(\d{1,4})x(\d{1,4})\.", name)
        w, h = (int(m.group(1)), int(m.group(2))) if m else (96, 96)
        rgb = hashlib.md5(re.sub(r"_\d+x\d+", "", name).encode()).digest()[:3]
        return png(max(1, min(w, 1024)), max(1, min(h, 1024)), rgb), "image/png", "image %s %dx%d" % (name, w, h)


def stub_reset(r):
    global S
    name = r.p.get("data")
    S = State(os.path.join(os.path.dirname(DATA), os.path.basename(name)) if name else DATA)
    return ok("reset", "reset: state loaded from %s" % S.path)


def main():
    global S, DATA
    path = DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
    try:
        S = State(path)
    except (OSError, ValueError, KeyError, TypeError) as e:
        print("stand-in server: cannot read data file %s: %s" % (path, e), file=sys.stderr)
        sys.exit(1)
    try:
        srv = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    except OSError as e:
        if e.errno == errno.EADDRINUSE:
            print("stand-in server: 127.0.0.1:80 is already in use (another stand-in server running?); not started",
                  file=sys.stderr)
            sys.exit(2)
        print("stand-in server: cannot listen on 127.0.0.1:80: %s" % e, file=sys.stderr)
        sys.exit(1)
    print("stand-in server on 127.0.0.1:80, data %s: %d users, %d listings, %d albums, %d photos" % (
        path, len(S.users), len(S.listings), len(S.albums), len(S.photos)), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
