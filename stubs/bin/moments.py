"""Stand-in for MRMSolve's moment solvers (never shipped): the computation that mrmsolve, sorm,
pilmrm and sopilmrm share.

AR moments: from time 0 the joint moments G_j(m,k) = E[X^m Y^k; Z(t)=j] (m+k <= K-1) follow a
linear ODE, Z the state, Y the reward gained since the last change of state (drift R_j, variance
S_j) and X the reward kept from the sojourns before (a change i -> j adds (1 - Alpha_i) Y to X);
it is integrated with RK4. CT moments of prs models: R_i dc_i(n)/dw = sum_j Q_ij c_j(n) + n c_i(n-1),
the zero-reward states solved out.
"""
import math
import sys

import mrm


def points(frm, to, steps):
    if steps <= 1:
        return [frm]
    return [frm + k * (to - frm) / (steps - 1) for k in range(steps)]


def rk4(deriv, y, t0, t1, h):
    n = max(1, int(math.ceil((t1 - t0) / h)))
    dt = (t1 - t0) / n
    for _ in range(n):
        k1 = deriv(y)
        k2 = deriv([a + dt / 2 * b for a, b in zip(y, k1)])
        k3 = deriv([a + dt / 2 * b for a, b in zip(y, k2)])
        k4 = deriv([a + dt * b for a, b in zip(y, k3)])
        y = [a + dt / 6 * (b + 2 * c + 2 * d + e) for a, b, c, d, e in zip(y, k1, k2, k3, k4)]
    return y


def step(rate, span):
    """An RK4 step well under 1/(largest rate), and fine enough for the polynomial growth in time."""
    h = span / 400 if span > 0 else 1.0
    return min(h, 0.05 / rate) if rate > 0 else h


def sweep(deriv, y, xs, rate, value):
    """value(y) at each point of xs, y integrated from 0 over the points in ascending order; in the order of xs."""
    h = step(rate, max(xs) - min(min(xs), 0))
    result, t = {}, 0.0
    for x in sorted(xs):
        if x > t:
            y = rk4(deriv, y, t, x, h)
            t = x
        result[x] = value(y)
    return [result[x] for x in xs]


def ar_moments(model, times, K):
    """E[B(t)^n], n = 0..K-1, at each of the times."""
    n = model.n
    pairs = [(m, k) for m in range(K) for k in range(K - m)]
    pos = {pair: p for p, pair in enumerate(pairs)}
    P = len(pairs)
    Q = model.generator()
    keep = [1.0 - a for a in model.Alpha]

    def deriv(y):
        d = [0.0] * len(y)
        for i in range(n):
            base = i * P
            for (m, k), p in pos.items():
                v = Q[i][i] * y[base + p]
                if k >= 1:
                    v += k * model.R[i] * y[base + pos[(m, k - 1)]]
                if k >= 2:
                    v += k * (k - 1) / 2.0 * model.S[i] * y[base + pos[(m, k - 2)]]
                d[base + p] = v
        leaving = [[sum(math.comb(m, l) * keep[i] ** l * y[i * P + pos[(m - l, l)]] for l in range(m + 1))
                    for m in range(K)] for i in range(n)]
        for (i, j), r in model.rates.items():
            for m in range(K):
                d[j * P + pos[(m, 0)]] += r * leaving[i][m]
        return d

    y = [0.0] * (n * P)
    for j in range(n):
        y[j * P + pos[(0, 0)]] = model.P0[j]
    return sweep(deriv, y, times, max(-Q[i][i] for i in range(n)),
                 lambda y: [sum(math.comb(e, k) * y[j * P + pos[(e - k, k)]] for j in range(n) for k in range(e + 1))
                            for e in range(K)])


def reach(edges, frm):
    """The states reachable from the states frm along the edges (i, j)."""
    nxt = {}
    for i, j in edges:
        nxt.setdefault(i, []).append(j)
    seen, todo = set(frm), list(frm)
    while todo:
        for j in nxt.get(todo.pop(), []):
            if j not in seen:
                seen.add(j)
                todo.append(j)
    return seen


def solve_out(model, Z):
    """The zero-reward states Z solved out: M = -Q_ZZ^-1, or an error where they can hold the process forever."""
    Q = model.generator()
    columns = mrm.solve([[-Q[i][j] for j in Z] for i in Z], [[1.0 if i == z else 0.0 for i in Z] for z in Z])
    if columns is None:
        raise mrm.FormalismError("the zero-reward states can hold the process forever: "
                                 "the completion time is infinite")
    return Q, Z, [[columns[b][a] for b in range(len(Z))] for a in range(len(Z))]


def ct_moments(model, levels, K):
    """E[C(w)^n], n = 0..K-1, of a prs model at each reward level: over the states reached from the start
    that can still gain reward; unbounded at w > 0 where the start reaches states that can't."""
    edges = [e for e, r in model.rates.items() if r > 0]
    reached = reach(edges, [i for i in range(model.n) if model.P0[i] > 0])
    live = reached & reach([(j, i) for i, j in edges], [i for i in range(model.n) if model.R[i] > 0])
    Pos = [i for i in sorted(live) if model.R[i] > 0]
    Q, Z, M = solve_out(model, [i for i in sorted(live) if model.R[i] == 0])
    N = len(Pos)

    def zero_states(cP):
        cZ = [[1.0] * len(Z)]
        for e in range(1, K):
            rhs = [sum(Q[z][p] * cP[e][b] for b, p in enumerate(Pos)) + e * cZ[e - 1][a] for a, z in enumerate(Z)]
            cZ.append([sum(M[a][b] * rhs[b] for b in range(len(Z))) for a in range(len(Z))])
        return cZ

    def orders(y):
        return [[1.0] * N] + [y[(e - 1) * N:e * N] for e in range(1, K)]

    def deriv(y):
        cP = orders(y)
        cZ = zero_states(cP)
        d = []
        for e in range(1, K):
            for a, i in enumerate(Pos):
                v = sum(Q[i][p] * cP[e][b] for b, p in enumerate(Pos)) + sum(Q[i][z] * cZ[e][b] for b, z in enumerate(Z))
                d.append((v + e * cP[e - 1][a]) / model.R[i])
        return d

    def value(y):
        cP = orders(y)
        cZ = zero_states(cP)
        return [sum(model.P0[i] * cP[e][a] for a, i in enumerate(Pos))
                + sum(model.P0[i] * cZ[e][a] for a, i in enumerate(Z)) for e in range(K)]

    rows = sweep(deriv, [0.0] * (N * (K - 1)), levels, max([-Q[i][i] / model.R[i] for i in Pos] + [0.0]), value)
    trapped = reached != live
    return [[1.0] + [1e200] * (K - 1) if x > 0 and trapped else row for x, row in zip(levels, rows)]


def normalize(moms, x, limit):
    """Moments of the quantity divided by x; at x = 0 the limit values."""
    if x != 0:
        return [m / x ** e for e, m in enumerate(moms)]
    return limit


def ar_limit(model, K):
    """E[(B(t)/t)^n] as t -> 0: the reward rate of the first state, unbounded where it has a variance."""
    start = [j for j in range(model.n) if model.P0[j] > 0]
    return [1.0] + [1e200 if e > 1 and any(model.S[j] > 0 for j in start)
                    else sum(model.P0[j] * model.R[j] ** e for j in start) for e in range(1, K)]


def ct_limit(model, K):
    start = [j for j in range(model.n) if model.P0[j] > 0]
    return [1.0] + [1e200 if any(model.R[j] == 0 for j in start)
                    else sum(model.P0[j] / model.R[j] ** e for j in start) for e in range(1, K)]


def write(path, xs, rows, extra=lambda x: []):
    with open(path, "w") as f:
        for x, row in zip(xs, rows):
            f.write(" ".join(mrm.num(v) for v in [x] + row + extra(x)) + "\n")


def mrmsolve_main(args):
    """mrmsolve q.m r.v [p0.v] RES MOMS AR|CT NORMAL|NORMALIZED FROM TO STEPS"""
    files = ["-formalizm", "Q=" + args[0], "R=" + args[1]] + (["P0=" + args[2]] if len(args) == 10 else [])
    res, K, kind, norm, frm, to, steps = args[-7:]
    K, normalized = int(K), norm == "NORMALIZED"
    model, _ = mrm.read_model(files)
    sys.stderr.write("Starting Markov reward model analysis...\n")
    xs = points(float(frm), float(to), int(steps))
    lo, hi = min(model.R), max(model.R)
    if kind == "AR":
        rows = ar_moments(model, xs, K)
        limit = ar_limit(model, K)
        bounds = lambda x: [lo, hi] if normalized else [lo * x, hi * x]
    else:
        rows = ct_moments(model, xs, K)
        limit = ct_limit(model, K)
        inv = lambda r: 1.0 / r if r > 0 else 1e200
        bounds = lambda x: [inv(hi), inv(lo)] if normalized else [x * inv(hi), x * inv(lo) if lo > 0 else 1e200]
    if normalized:
        rows = [normalize(row, x, limit) for x, row in zip(xs, rows)]
    write(res, xs, rows, bounds)


def solver_main(args):
    """sorm, pilmrm, sopilmrm: model, -o RES, [-normalized], -numofmoms K, -time from=A to=B steps=N | -time T"""
    model, rest = mrm.read_model(args)
    res = rest[rest.index("-o") + 1]
    K = int(rest[rest.index("-numofmoms") + 1])
    t = rest[rest.index("-time") + 1:]
    if t[0].startswith("from="):
        opts = dict(a.split("=", 1) for a in t[:3])
        xs = points(float(opts["from"]), float(opts["to"]), int(opts["steps"]))
    else:
        xs = [float(t[0])]
    sys.stderr.write("Starting Markov reward model analysis...\n")
    rows = ar_moments(model, xs, K)
    if "-normalized" in rest:
        rows = [normalize(row, x, ar_limit(model, K)) for x, row in zip(xs, rows)]
    write(res, xs, rows)
