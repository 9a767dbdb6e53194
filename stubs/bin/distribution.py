"""Stand-in for MRMSolve's distribution solvers (never shipped): the computation that silva, bruno
and donatiello share.

F(w) = P(B(T) <= w) of a prs model, by uniformization and the Nabli-Sericola recursion: with the
distinct reward rates r_0 < .. < r_m and w/T in [r_(h-1), r_h),
P(B(T) > w) = sum_n Poisson(n; lambda T) sum_k C(n,k) x^k (1-x)^(n-k) P0 . b_h(n,k),
x = (w/T - r_(h-1)) / (r_h - r_(h-1)), the vectors b_h(n,k) from b_h(n-1,.) by a linear recursion.
"""
import math
import sys

import moments
import mrm


def poisson_terms(mean, eps=1e-13):
    """Poisson weights 0..N with a tail below eps."""
    weights, n, total = [], 0, 0.0
    while total < 1 - eps and (n < 10 or weights[-1] > 0 or n < mean):
        weights.append(math.exp(-mean + (n * math.log(mean) if mean > 0 else 0.0) - math.lgamma(n + 1))
                       if mean > 0 or n == 0 else 0.0)
        total += weights[-1]
        n += 1
    return weights


def binomial(n, k, x):
    if x <= 0 or x >= 1:
        return 1.0 if k == (0 if x <= 0 else n) else 0.0
    return math.exp(math.lgamma(n + 1) - math.lgamma(k + 1) - math.lgamma(n - k + 1)
                    + k * math.log(x) + (n - k) * math.log(1 - x))


def ar_distribution(model, T, ws):
    """F(w) = P(B(T) <= w) at each w."""
    R, P0 = model.R, model.P0
    if T <= 0:
        return [1.0 if w >= 0 else 0.0 for w in ws]
    r = sorted(set(R))
    m, n = len(r) - 1, model.n
    Q = model.generator()
    lam = max(-Q[i][i] for i in range(n)) or 1.0
    out = {}
    for (i, j), v in model.rates.items():
        out.setdefault(i, []).append((j, v / lam))
    stay = [1.0 - sum(v for _, v in out.get(i, [])) for i in range(n)]
    weights = poisson_terms(lam * T)
    # s[h][n][k] = P0 . b_h(n, k), h = 1..m
    s = [None] + [[[sum(P0[i] for i in range(n) if R[i] >= r[h])]] for h in range(1, m + 1)]
    prev = [None] + [[[1.0 if R[i] >= r[h] else 0.0 for i in range(n)]] for h in range(1, m + 1)]
    for steps in range(1, len(weights)):
        Pb = [None] + [[[stay[i] * b[i] + sum(v * b[j] for j, v in out.get(i, [])) for i in range(n)]
                        for b in prev[h]] for h in range(1, m + 1)]
        cur = [None] + [[[0.0] * n for _ in range(steps + 1)] for h in range(1, m + 1)]
        for h in range(1, m + 1):
            for i in range(n):
                if R[i] >= r[h]:
                    cur[h][0][i] = 1.0 if h == 1 else cur[h - 1][steps][i]
                    for k in range(1, steps + 1):
                        cur[h][k][i] = ((R[i] - r[h]) * cur[h][k - 1][i]
                                        + (r[h] - r[h - 1]) * Pb[h][k - 1][i]) / (R[i] - r[h - 1])
        for h in range(m, 0, -1):
            for i in range(n):
                if R[i] <= r[h - 1]:
                    cur[h][steps][i] = 0.0 if h == m else cur[h + 1][0][i]
                    for k in range(steps - 1, -1, -1):
                        cur[h][k][i] = ((r[h - 1] - R[i]) * cur[h][k + 1][i]
                                        + (r[h] - r[h - 1]) * Pb[h][k][i]) / (r[h] - R[i])
        for h in range(1, m + 1):
            s[h].append([sum(P0[i] * b[i] for i in range(n)) for b in cur[h]])
        prev = cur
    result = []
    for w in ws:
        x = w / T
        if x < r[0]:
            result.append(0.0)
        elif x >= r[-1]:
            result.append(1.0)
        else:
            h = next(h for h in range(1, m + 1) if x < r[h])
            xh = (x - r[h - 1]) / (r[h] - r[h - 1])
            above = sum(weights[k] * sum(binomial(k, j, xh) * s[h][k][j] for j in range(k + 1))
                        for k in range(len(weights)))
            result.append(min(1.0, max(0.0, 1.0 - above)))
    return result


def main(args):
    """silva, bruno, donatiello: model, -o RES, [-normalized], -time T, -reward from=A to=B steps=N"""
    model, rest = mrm.read_model(args)
    res = rest[rest.index("-o") + 1]
    T = float(rest[rest.index("-time") + 1])
    i = rest.index("-reward")
    opts = dict(a.split("=", 1) for a in rest[i + 1:i + 4])
    ws = moments.points(float(opts["from"]), float(opts["to"]), int(opts["steps"]))
    sys.stderr.write("Starting Markov reward model analysis...\n")
    if "-normalized" in rest and T > 0:
        F = ar_distribution(model, T, [w * T for w in ws])
    elif "-normalized" in rest:
        F = [sum(p for p, rate in zip(model.P0, model.R) if rate <= w) for w in ws]
    else:
        F = ar_distribution(model, T, ws)
    moments.write(res, ws, [[f] for f in F])
