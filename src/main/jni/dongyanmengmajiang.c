/*
 * The rules engine of the mahjong game (native library dongyanmengmajiang).
 * Seat 0 is the player, seats 1..3 are played here. The game's state lives in static memory;
 * plain C functions hold the rules and the JNI functions at the end only pass values through.
 * Contract: ENGINE.md.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

enum { CHOW, PUNG, KONG, ANKONG };              /* meld kinds, in the order the hand shows them */
enum { P_DRAW, P_ACT, P_CLAIM };                /* the next step: draw, act on 14 tiles, claims */
enum { O_CHI = 1, O_PENG = 2, O_GANG = 4, O_HU = 8 }; /* claims offered to seat 0 */

typedef struct {
	int cnt[34];          /* concealed tiles by value, the new tile left out */
	int np;               /* the new tile, -1 none */
	int mk[4], mt[4], nm; /* melds: kind and lowest tile, kept sorted by kind */
	int out[64], nout;    /* discards still lying */
	int gang;             /* a kong was just made: a win on its replacement is type 3 */
} Seat;

static Seat st[4];
static int tiles[136], wall[136], brk, nfront, nback;
static int run, over = 1, active, phase, drawn; /* drawn: the active seat's new tile came from the wall */
static int jo = -1, chu = -1, asked, bwj, offer;
static int sel, selEat = -1, selGang = -1, ting, tingSel, mouse;
static int whoHu = -1, huType, saved = -1;
static unsigned rs = 1;

static unsigned rnd(void)
{
	rs ^= rs << 13;
	rs ^= rs >> 17;
	rs ^= rs << 5;
	return rs;
}

/* ---- the wall: drawn forward from the break, replacement tiles backward ---- */

static int left(void)
{
	return 136 - nfront - nback;
}

static int take(int back)
{
	int pos = back ? (brk + 135 - nback++) % 136 : (brk + nfront++) % 136;
	int t = wall[pos];
	wall[pos] = -1;
	return t;
}

/* ---- hands ---- */

static void hold(const Seat *p, int *c, int extra)
{
	memcpy(c, p->cnt, sizeof p->cnt);
	if (extra >= 0)
		c[extra]++;
}

static void merge(Seat *p)
{
	if (p->np >= 0)
		p->cnt[p->np]++;
	p->np = -1;
}

/* After a claim the highest concealed tile stands apart as the new tile. */
static void pull_last(Seat *p)
{
	int t = 33;
	while (!p->cnt[t])
		t--;
	p->cnt[t]--;
	p->np = t;
}

static void add_meld(Seat *p, int k, int t)
{
	int i = p->nm++;
	for (; i > 0 && p->mk[i - 1] > k; i--) {
		p->mk[i] = p->mk[i - 1];
		p->mt[i] = p->mt[i - 1];
	}
	p->mk[i] = k;
	p->mt[i] = t;
}

/* The 13 slots: melds three slots each, then the concealed tiles sorted. */
static int slots(int s, int *h)
{
	const Seat *p = &st[s];
	int n = 0, i, t;
	for (i = 0; i < p->nm; i++)
		for (t = 0; t < 3; t++)
			h[n++] = p->mt[i] + (p->mk[i] == CHOW ? t : 0);
	for (t = 0; t < 34; t++)
		for (i = 0; i < p->cnt[t] && n < 13; i++)
			h[n++] = t;
	return n;
}

static int find_pos(int s, int v)
{
	int h[13], n = slots(s, h), k;
	for (k = 3 * st[s].nm; k < n; k++)
		if (h[k] == v)
			return k;
	return -1;
}

/* The tile seat 0 holds at a touch position (14 = the new tile), -1 for none. */
static int tile_at(int pos)
{
	int h[13], n = slots(0, h);
	if (pos == 14)
		return st[0].np;
	return pos >= 3 * st[0].nm && pos < n ? h[pos] : -1;
}

static int meld_pos(int s, int k, int *pos)
{
	int i, n = 0;
	for (i = 0; i < st[s].nm; i++)
		if (st[s].mk[i] == k)
			pos[n++] = 3 * i;
	return n;
}

/* ---- winning hands ---- */

static int sets(int *c, int i)
{
	int ok = 0;
	while (i < 34 && !c[i])
		i++;
	if (i == 34)
		return 1;
	if (c[i] >= 3) {
		c[i] -= 3;
		ok = sets(c, i);
		c[i] += 3;
	}
	if (!ok && i < 27 && i % 9 < 7 && c[i + 1] && c[i + 2]) {
		c[i]--, c[i + 1]--, c[i + 2]--;
		ok = sets(c, i);
		c[i]++, c[i + 1]++, c[i + 2]++;
	}
	return ok;
}

static const int orphans[13] = { 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33 };

/* c: the concealed tiles with the winning one; nm exposed or concealed melds beside them */
static int is_win(int *c, int nm)
{
	int i, n = 0, odd = 0, lone = 0, term = 0, ok = 0;
	for (i = 0; i < 34; i++) {
		n += c[i];
		odd += c[i] % 2;
	}
	if (n != 14 - 3 * nm)
		return 0;
	if (nm == 0) {
		for (i = 0; i < 13; i++) {
			lone += c[orphans[i]] > 0;
			term += c[orphans[i]];
		}
		if (!odd || (lone == 13 && term == 14))
			return 1; /* seven pairs, thirteen orphans */
	}
	for (i = 0; i < 34 && !ok; i++)
		if (c[i] >= 2) {
			c[i] -= 2;
			ok = sets(c, 0);
			c[i] += 2;
		}
	return ok;
}

static int wins(int s, int t)
{
	int c[34];
	hold(&st[s], c, t);
	return is_win(c, st[s].nm);
}

/* The tiles that complete a hand of 13 slots (c without the new tile). */
static int waits(const int *c13, int nm, int *w)
{
	int c[34], t, n = 0;
	memcpy(c, c13, sizeof c);
	for (t = 0; t < 34; t++)
		if (c[t] < 4) {
			c[t]++;
			if (is_win(c, nm)) {
				if (w)
					w[n] = t;
				n++;
			}
			c[t]--;
		}
	return n;
}

/* ---- options ---- */

/* The chows seat s can make with t: the two tiles of each, x[i] < y[i]. */
static int chows(int s, int t, int *x, int *y)
{
	int n = 0, a, k, m, u[2];
	if (t >= 27)
		return 0;
	for (a = t - 2; a <= t; a++) {
		if (a < 0 || a / 9 != t / 9 || (a + 2) / 9 != t / 9)
			continue;
		for (m = 0, k = a; k < a + 3; k++)
			if (k != t)
				u[m++] = k;
		if (st[s].cnt[u[0]] && st[s].cnt[u[1]]) {
			x[n] = u[0];
			y[n++] = u[1];
		}
	}
	return n;
}

/* The kongs the active seat s can make on its turn after a draw: concealed, then added. */
static int kongs(int s, int *v)
{
	const Seat *p = &st[s];
	int c[34], n = 0, t, i;
	if (!drawn || !left() || (s == 0 && ting))
		return 0;
	hold(p, c, p->np);
	for (t = 0; t < 34; t++)
		if (c[t] == 4)
			v[n++] = t;
	for (i = 0; i < p->nm; i++)
		if (p->mk[i] == PUNG && c[p->mt[i]])
			v[n++] = p->mt[i];
	return n;
}

/* Seat 0's discard positions after which it is one tile from a win. */
static int ting_pos(int *pos)
{
	const Seat *p = &st[0];
	int c[34], ok[34], h[13], n = 0, k, t;
	if (!run || active || phase != P_ACT || bwj || ting || p->np < 0)
		return 0;
	hold(p, c, p->np);
	for (t = 0; t < 34; t++) {
		ok[t] = 0;
		if (c[t]) {
			c[t]--;
			ok[t] = waits(c, p->nm, NULL) > 0;
			c[t]++;
		}
	}
	slots(0, h);
	for (k = 3 * p->nm; k < 13; k++)
		if (ok[h[k]])
			pos[n++] = k;
	if (ok[p->np])
		pos[n++] = 14;
	return n;
}

/* The claims seat 0 may make on the discard jo, after the claims that go first. */
static int offers(void)
{
	int k, q, o = 0, rival = 0, x[3], y[3];
	if (chu == 0)
		return 0;
	if (wins(0, jo))
		o = O_HU;
	if (ting)
		return o;
	for (k = 1; k < 4; k++) {
		q = (chu + k) % 4;
		if (q && wins(q, jo))
			return o;
		if (q && st[q].cnt[jo] >= 2)
			rival = 1;
	}
	if (st[0].cnt[jo] >= 2)
		o |= O_PENG;
	if (st[0].cnt[jo] == 3 && left())
		o |= O_GANG;
	if (chu == 3 && !rival && chows(0, jo, x, y))
		o |= O_CHI;
	return o;
}

/* ---- moves ---- */

static void finish(void)
{
	run = 0;
	over = 1;
	bwj = sel = tingSel = 0;
}

static void win(int s, int type)
{
	if (type == 1) {
		st[chu].nout--;
		st[s].np = jo;
	}
	whoHu = s;
	huType = type;
	active = s;
	finish();
}

static void discard(int s, int t)
{
	Seat *p = &st[s];
	merge(p);
	p->cnt[t]--;
	p->out[p->nout++] = t;
	p->gang = 0;
	jo = t;
	chu = s;
	phase = P_CLAIM;
	asked = drawn = sel = tingSel = 0;
}

/* The active seat draws a kong's replacement tile. */
static void replace(int s)
{
	st[s].np = take(1);
	st[s].gang = 1;
	drawn = 1;
}

/* Seat s takes the discard into a meld of kind k: the chow's other tiles are x and y. */
static void claim(int s, int k, int x, int y)
{
	Seat *p = &st[s];
	int t = jo;
	st[chu].nout--;
	jo = chu = -1;
	active = s;
	phase = P_ACT;
	drawn = bwj = sel = 0;
	if (k == CHOW) {
		p->cnt[x]--;
		p->cnt[y]--;
		add_meld(p, CHOW, x < t ? x : t);
	} else {
		p->cnt[t] -= k == PUNG ? 2 : 3;
		add_meld(p, k, t);
	}
	if (k == KONG)
		replace(s);
	else
		pull_last(p);
}

/* A kong on the seat's own turn; answers 7 for a concealed kong, 4 for one added to a pung. */
static int own_kong(int s, int t)
{
	Seat *p = &st[s];
	int i, added;
	merge(p);
	for (i = 0; i < p->nm && !(p->mk[i] == PUNG && p->mt[i] == t); i++)
		;
	added = i < p->nm;
	if (added) {
		p->cnt[t]--;
		for (p->nm--; i < p->nm; i++) {
			p->mk[i] = p->mk[i + 1];
			p->mt[i] = p->mt[i + 1];
		}
		add_meld(p, KONG, t);
	} else {
		p->cnt[t] -= 4;
		add_meld(p, ANKONG, t);
	}
	replace(s);
	return added ? 4 : 7;
}

/* The computer's discard: the tile that helps its hand least. */
static int keep_score(const int *c, int t)
{
	int v = 3 * (c[t] - 1), d, r = t % 9;
	if (t >= 27)
		return v;
	v += r == 0 || r == 8 ? 1 : 2;
	for (d = 1; d <= 2; d++) {
		if (r >= d && c[t - d])
			v += 3 - d;
		if (r + d <= 8 && c[t + d])
			v += 3 - d;
	}
	return v;
}

static int ai_discard(int s)
{
	int c[34], t, v, best = 0, low = 1 << 30;
	hold(&st[s], c, st[s].np);
	for (t = 0; t < 34; t++)
		if (c[t]) {
			v = keep_score(c, t);
			c[t]--;
			if (waits(c, st[s].nm, NULL))
				v -= 100;
			c[t]++;
			if (v < low) {
				low = v;
				best = t;
			}
		}
	return best;
}

/* Claims on the latest discard: hu, then pung or kong, then chow by the next seat. */
static int claims(void)
{
	int k, p, i, n, x[3], y[3];
	if (!asked) {
		asked = 1;
		if ((offer = offers())) {
			bwj = 1;
			active = 0;
			return 1;
		}
	}
	for (k = 1; k < 4; k++) {
		p = (chu + k) % 4;
		if (p && wins(p, jo)) {
			win(p, 1);
			return 3;
		}
	}
	for (k = 1; k < 4; k++) {
		p = (chu + k) % 4;
		if (p && st[p].cnt[jo] == 3 && left()) {
			claim(p, KONG, 0, 0);
			return 4;
		}
		if (p && st[p].cnt[jo] == 2) {
			claim(p, PUNG, 0, 0);
			return 8;
		}
	}
	p = (chu + 1) % 4;
	n = p ? chows(p, jo, x, y) : 0;
	for (i = 0; i < n; i++)
		if (st[p].cnt[x[i]] == 1 && st[p].cnt[y[i]] == 1) {
			claim(p, CHOW, x[i], y[i]);
			return 9;
		}
	active = p;
	phase = P_DRAW;
	return 11;
}

/* One step of the game; the codes are those of ENGINE.md. */
static int goon(void)
{
	Seat *p = &st[active];
	int v[8];
	if (!run || bwj)
		return -1;
	if (phase == P_CLAIM)
		return claims();
	if (phase == P_DRAW) {
		if (!left()) {
			huType = 0;
			whoHu = -1;
			finish();
			return 2;
		}
		p->np = take(0);
		drawn = 1;
		phase = P_ACT;
		return active ? 10 : 20;
	}
	if (!active)
		return -1;
	if (drawn && wins(active, p->np)) {
		win(active, p->gang ? 3 : 2);
		return 6;
	}
	if (kongs(active, v))
		return own_kong(active, v[0]);
	discard(active, ai_discard(active));
	return 5;
}

/* The index of the chosen one of n options; -1 starts a choice (answer 7 or 8), -2 none chosen. */
static int choose(const int *v, int n, int *chosen)
{
	int i;
	if (n == 1)
		return 0;
	if (!sel) {
		sel = 1;
		*chosen = -1;
		return -1;
	}
	for (i = 0; i < n; i++)
		if (v[i] == *chosen)
			return i;
	return -2;
}

/* Seat 0 acts on the position or button last set by SetMousePai. */
static int put_down(int v)
{
	int n, i, g[8], x[3], y[3], pos[14];
	if (!run)
		return 0;
	if (bwj) {
		switch (v) {
		case 100:
			if (!(offer & O_CHI))
				return 0;
			n = chows(0, jo, x, y);
			i = choose(x, n, &selEat);
			if (i < 0)
				return i == -1 ? 7 : 0;
			claim(0, CHOW, x[i], y[i]);
			return 3;
		case 101:
			if (!(offer & O_PENG))
				return 0;
			claim(0, PUNG, 0, 0);
			return 5;
		case 102:
			if (!(offer & O_GANG))
				return 0;
			claim(0, KONG, 0, 0);
			return 2;
		case 103:
			if (!(offer & O_HU))
				return 0;
			win(0, 1);
			return 4;
		case 104:
			bwj = sel = 0;
			active = chu;
			return 6;
		}
		return 0;
	}
	if (active || phase != P_ACT)
		return 0;
	if (tingSel && v < 100) {
		tingSel = 0;
		n = ting_pos(pos);
		for (i = 0; i < n && pos[i] != v; i++)
			;
		if (i == n)
			return 9;
		discard(0, tile_at(v));
		ting = 1;
		return 10;
	}
	if (tile_at(v) >= 0) {
		if (ting && v != 14)
			return 0;
		discard(0, tile_at(v));
		return 1;
	}
	if (v == 102 && (n = kongs(0, g))) {
		i = choose(g, n, &selGang);
		if (i < 0)
			return i == -1 ? 8 : 0;
		sel = 0;
		own_kong(0, g[i]);
		return 2;
	}
	if (v == 103 && drawn && wins(0, st[0].np)) {
		win(0, st[0].gang ? 3 : 2);
		return 4;
	}
	if (v == 104 && sel) {
		sel = 0;
		return 6;
	}
	return 0;
}

static int can_gang(int *v)
{
	if (bwj) {
		v[0] = jo;
		return offer & O_GANG ? 1 : 0;
	}
	return run && !active && phase == P_ACT ? kongs(0, v) : 0;
}

static int can_eat(int *pos)
{
	int x[3], y[3], n = 0, i;
	if (bwj && (offer & O_CHI))
		n = chows(0, jo, x, y);
	for (i = 0; i < n; i++) {
		pos[2 * i] = find_pos(0, x[i]);
		pos[2 * i + 1] = find_pos(0, y[i]);
	}
	return 2 * n;
}

/* A touch at p during a choice picks the chow holding that slot / the kong of that tile. */
static void set_eat(int p)
{
	int pos[6], n = can_eat(pos), i;
	for (i = 0; i < n && pos[i] != p; i++)
		;
	selEat = i < n ? tile_at(pos[i & ~1]) : -1;
}

static void set_gang(int p)
{
	int v[8], n = can_gang(v), t = tile_at(p), i;
	for (i = 0; i < n && v[i] != t; i++)
		;
	selGang = i < n ? t : -1;
}

static void start(void)
{
	int i;
	memset(st, 0, sizeof st);
	for (i = 0; i < 4; i++)
		st[i].np = -1;
	for (i = 0; i < 136; i++)
		tiles[i] = wall[i] = i / 4;
	brk = nfront = nback = 0;
	run = over = active = drawn = asked = bwj = offer = sel = ting = tingSel = huType = 0;
	phase = P_DRAW;
	jo = chu = selEat = selGang = whoHu = -1;
}

static void deal(void)
{
	int i;
	for (i = 0; i < 52; i++)
		st[i % 4].cnt[take(0)]++;
	run = 1;
	active = 0;
	phase = P_DRAW;
}

/* ---- JNI ---- */

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_lemon_play_majiang_MainUI_##name
#define ARGS JNIEnv *e, jobject o

static jint put(JNIEnv *e, jintArray a, const int *v, int n)
{
	jsize len = (*e)->GetArrayLength(e, a);
	(*e)->SetIntArrayRegion(e, a, 0, n < len ? n : len, v);
	return n;
}

JNI(jint, TestOneOne)(ARGS)
{
	rs ^= (unsigned)time(NULL) * 2654435761u ^ (unsigned)clock();
	if (!rs)
		rs = 1;
	return 0;
}

JNI(void, Start)(ARGS) { start(); }
JNI(void, Over)(ARGS) { run = 0; over = 1; }

JNI(void, MaRuffle)(ARGS)
{
	int i, j, t;
	for (i = 135; i > 0; i--) {
		j = rnd() % (i + 1);
		t = tiles[i];
		tiles[i] = tiles[j];
		tiles[j] = t;
	}
}

JNI(void, MaSortMaj)(ARGS) { memcpy(wall, tiles, sizeof wall); }
JNI(void, SetSezi)(ARGS, jint f) { brk = (f % 4 * 34 + 2 * (f + 1)) % 136; }
JNI(void, SetPai)(ARGS) { deal(); }
JNI(void, GetPaiQiangData)(ARGS, jintArray a) { put(e, a, wall, 136); }
JNI(jboolean, GetbRun)(ARGS) { return run; }
JNI(jboolean, GetbOver)(ARGS) { return over; }
JNI(jint, GetState)(ARGS) { return saved; }
JNI(void, SetState)(ARGS, jint v) { saved = v; }
JNI(void, GetPaiBytes)(ARGS, jbyteArray b, jint n) { /* the assets are plain images */ }

JNI(void, GetPaiInHand)(ARGS, jint s, jintArray a)
{
	int h[13];
	put(e, a, h, slots(s & 3, h));
}

JNI(jint, GetPaiStart)(ARGS, jint s) { return 3 * st[s & 3].nm; }
JNI(jint, GetwjState)(ARGS, jint s) { return st[s & 3].np >= 0; }
JNI(jint, GetwjNewPai)(ARGS, jint s) { return st[s & 3].np; }

JNI(void, GetGangPai)(ARGS, jint s, jintArray a)
{
	int g[4] = { 0 }, i;
	s &= 3;
	for (i = 0; i < st[s].nm; i++)
		g[i] = st[s].mk[i] == KONG ? 1 : st[s].mk[i] == ANKONG ? 2 : 0;
	put(e, a, g, 4);
}

JNI(jint, GetPengCount)(ARGS, jint s, jintArray a) { int p[4]; return put(e, a, p, meld_pos(s & 3, PUNG, p)); }
JNI(jint, GetEatCount)(ARGS, jint s, jintArray a) { int p[4]; return put(e, a, p, meld_pos(s & 3, CHOW, p)); }
JNI(jint, GetGangCount)(ARGS, jint s, jintArray a) { int p[4]; return put(e, a, p, meld_pos(s & 3, KONG, p)); }
JNI(jint, GetAnGangCount)(ARGS, jint s, jintArray a) { int p[4]; return put(e, a, p, meld_pos(s & 3, ANKONG, p)); }
JNI(jint, GetOutPai)(ARGS, jint s, jintArray a) { return put(e, a, st[s & 3].out, st[s & 3].nout); }
JNI(jint, GetOutNum)(ARGS, jint s) { return st[s & 3].nout; }
JNI(jint, GetJustOutPai)(ARGS) { return jo; }
JNI(jint, GetChuPaiUser)(ARGS) { return chu; }
JNI(jint, GetnActive)(ARGS) { return active; }
JNI(jint, FindPaiPos)(ARGS, jint s, jint v) { return find_pos(s & 3, v); }
JNI(jint, Goon)(ARGS) { return goon(); }
JNI(jboolean, GetbwjState)(ARGS) { return bwj; }
JNI(jboolean, GetbCanChi)(ARGS) { return bwj && (offer & O_CHI); }
JNI(jboolean, GetbCanPeng)(ARGS) { return bwj && (offer & O_PENG); }

JNI(jboolean, GetbCanGang)(ARGS)
{
	int v[8];
	return can_gang(v) > 0;
}

JNI(jboolean, GetbCanHu)(ARGS)
{
	if (bwj)
		return (offer & O_HU) != 0;
	return run && !active && phase == P_ACT && drawn && wins(0, st[0].np);
}

JNI(void, SetMousePai)(ARGS, jint v) { mouse = v; }
JNI(jint, PutDown)(ARGS, jint who, jint c) { return put_down(mouse); }
/* PutDown acts on SetMousePai's value, which the callers always set. */
JNI(void, SetnFirst)(ARGS, jint v) { }
JNI(jboolean, GetbSelect)(ARGS) { return sel; }

JNI(jint, GetCanEat)(ARGS, jintArray a)
{
	int pos[6];
	return put(e, a, pos, can_eat(pos));
}

JNI(jint, GetCanGang)(ARGS, jintArray a)
{
	int v[8];
	return put(e, a, v, can_gang(v));
}

JNI(void, CheckInAndSetEat)(ARGS, jint p) { set_eat(p); }
JNI(void, CheckInAndSetGang)(ARGS, jint p) { set_gang(p); }

JNI(jint, GetSelectEat)(ARGS) { return selEat; }
JNI(jint, GetSelectGang)(ARGS) { return selGang; }
JNI(void, SetSelectEat)(ARGS, jint v) { selEat = v; }
JNI(void, SetSelectGang)(ARGS, jint v) { selGang = v; }

JNI(jboolean, GetIsCanTing)(ARGS)
{
	int pos[14];
	return ting_pos(pos) > 0;
}

JNI(jint, ReadCanTingChu)(ARGS, jintArray a)
{
	int pos[14];
	return put(e, a, pos, ting_pos(pos));
}

JNI(void, ToInTingSelect)(ARGS) { tingSel = 1; }
JNI(void, CancelTingSelect)(ARGS) { tingSel = 0; }
JNI(jboolean, GetHasInTinged)(ARGS) { return ting; }
JNI(jint, GetnHuType)(ARGS) { return huType; }
JNI(jint, GetnWhoHu)(ARGS) { return whoHu; }

JNI(jint, GetCanHuList)(ARGS, jint s, jintArray a)
{
	int w[34];
	s &= 3;
	return put(e, a, w, waits(st[s].cnt, st[s].nm, w));
}

JNI(jboolean, GetIsHuOnlyOne)(ARGS, jint s) { return waits(st[s & 3].cnt, st[s & 3].nm, NULL) == 1; }
/* No kong scores are kept; the mark of a kong stays until the seat discards. */
JNI(void, ClearGangScore)(ARGS, jint s) { }
