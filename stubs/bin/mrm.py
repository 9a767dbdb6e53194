"""Stand-in for MRMSolve's solver programs (they were never shipped): the module they share.

It reads a model as the Java program hands it on, a raw model file (as MRM.saveModelToString
writes it) or the formalism files (as extractDescription writes them), into the list of
states, the generator Q and the vectors R, S, Alpha and P0. read_model is the one entry point
of the solvers; compile_file serves compilerule and statespacegeneration.
"""
import itertools
import os
import re
import sys

SECTIONS = ("Const", "Var", "State", "Matrix", "Vector")
TOKEN = re.compile(r"\s*(?:(\d+\.\d+(?:[eE][+-]?\d+)?|\d+(?:[eE][+-]?\d+)?|\.\d+(?:[eE][+-]?\d+)?)"
                   r"|([A-Za-z_]\w*)|(->|\.\.|<=|>=|==|!=|&&|\|\||[-+*/()<>!,:=]))")
BINARY = {
    "||": lambda a, b: bool(a) or bool(b), "&&": lambda a, b: bool(a) and bool(b),
    "<": lambda a, b: a < b, "<=": lambda a, b: a <= b, ">": lambda a, b: a > b,
    ">=": lambda a, b: a >= b, "==": lambda a, b: a == b, "!=": lambda a, b: a != b,
    "+": lambda a, b: a + b, "-": lambda a, b: a - b, "*": lambda a, b: a * b,
    "/": lambda a, b: a / b,
}
LEVELS = [("||",), ("&&",), ("<", "<=", ">", ">=", "==", "!="), ("+", "-"), ("*", "/")]


class FormalismError(Exception):
    pass


class Statement:
    """One statement of a formalism file, parsed from its tokens."""

    def __init__(self, text):
        self.text = text
        self.tokens = []
        pos = 0
        while pos < len(text):
            m = TOKEN.match(text, pos)
            if not m or m.end() == pos:
                if text[pos:].strip() == "":
                    break
                self.fail("unexpected character '%s'" % text[pos:].strip()[0])
            self.tokens.append(m.group(1) or m.group(2) or m.group(3))
            pos = m.end()
        self.pos = 0
        self.names = set()

    def fail(self, what):
        raise FormalismError("In statement '%s;': %s" % (self.text.strip(), what))

    def peek(self):
        return self.tokens[self.pos] if self.pos < len(self.tokens) else None

    def take(self, expected=None):
        tok = self.peek()
        if tok is None or (expected is not None and tok != expected):
            self.fail("expected '%s' but found %s" % (expected or "a value",
                                                       "'%s'" % tok if tok else "the end"))
        self.pos += 1
        return tok

    def end(self):
        if self.peek() is not None:
            self.fail("unexpected '%s'" % self.peek())

    def expr(self, level=0):
        if level == len(LEVELS):
            return self.unary()
        left = self.expr(level + 1)
        while self.peek() in LEVELS[level]:
            op = BINARY[self.take()]
            right = self.expr(level + 1)
            left = (lambda l, r, op: lambda env: op(l(env), r(env)))(left, right, op)
        return left

    def unary(self):
        tok = self.take()
        if tok == "-":
            inner = self.unary()
            return lambda env: -inner(env)
        if tok == "+":
            return self.unary()
        if tok == "!":
            inner = self.unary()
            return lambda env: not inner(env)
        if tok == "(":
            inner = self.expr()
            self.take(")")
            return inner
        if tok in ("true", "false"):
            return lambda env, v=(tok == "true"): v
        if tok[0].isdigit() or tok[0] == ".":
            value = float(tok)
            return lambda env: value
        if tok[0].isalpha() or tok[0] == "_":
            self.names.add(tok)
            return lambda env: env[tok]
        self.fail("unexpected '%s'" % tok)

    def known(self, names):
        unknown = sorted(self.names - set(names))
        if unknown:
            self.fail("unknown name '%s'" % unknown[0])

    def value(self, f, env):
        try:
            v = f(env)
        except ZeroDivisionError:
            self.fail("division by zero")
        return float(v)


def statements(text):
    """Splits a formalism file into (section, Statement) pairs, the name of its Matrix or Vector and
    which of the two it holds."""
    section, name, buf, result, kind = None, None, "", [], None
    for line in text.splitlines():
        line = line.split("//")[0]
        words = line.split()
        if words and words[0] in SECTIONS and not buf.strip():
            section = words[0]
            if section in ("Matrix", "Vector"):
                kind = section
            line = line.split(None, 1)[1] if len(words) > 1 else ""
            if section in ("Matrix", "Vector") and re.fullmatch(r"\s*\w+\s*", line):
                name, line = line.strip(), ""
        buf += " " + line
        while ";" in buf:
            text_, buf = buf.split(";", 1)
            if text_.strip():
                result.append((section, Statement(text_)))
    if buf.strip():
        Statement(buf).fail("missing ';'")
    return result, name, kind


def compile_text(text, name=None):
    """Compiles a formalism file: returns (constants, states, kind, elements).

    constants: [(name, value)]; states: [{var: value}] in order; kind: 'Matrix', 'Vector' or None;
    elements: {(i, j): rate} for a matrix, [value per state] for a vector.
    """
    parsed, given, kind = statements(text)
    name = given or name
    consts, env, variables, conditions, rules = [], {}, [], [], []
    for section, st in parsed:
        if section is None:
            if st.peek() == "type":
                continue
            st.fail("statement outside of the Const, Var, State, Matrix and Vector sections")
        if section == "Const":
            cname = st.take()
            st.take("=")
            f = st.expr()
            st.end()
            st.known(env)
            env[cname] = st.value(f, env)
            consts.append((cname, env[cname]))
        elif section == "Var":
            vname = st.take()
            st.take("=")
            lo = st.expr()
            st.take("..")
            hi = st.expr()
            st.end()
            st.known(env)
            if vname in env:
                st.fail("'%s' is already defined" % vname)
            variables.append((vname, int(round(st.value(lo, env))), int(round(st.value(hi, env)))))
        else:
            allowed = list(env) + [v[0] for v in variables]
            if section == "State":
                f = st.expr()
                st.end()
                st.known(allowed)
                conditions.append((st, f))
                continue
            if section == "Matrix":
                guard = st.expr()
                st.take("->")
                st.take("(")
                targets = [st.expr()]
                while st.peek() == ",":
                    st.take(",")
                    targets.append(st.expr())
                st.take(")")
                st.take(":")
                rate = st.expr()
                st.end()
                if len(targets) != len(variables):
                    st.fail("the target has %d values for %d variables" % (len(targets), len(variables)))
                rules.append((st, guard, targets, rate))
            else:
                guard, value = None, st.expr()
                if st.peek() == ":":
                    st.take(":")
                    guard, value = value, st.expr()
                st.end()
                rules.append((st, guard, value))
            st.known(allowed)
    names = [v[0] for v in variables]
    states = []
    for values in itertools.product(*[range(lo, hi + 1) for _, lo, hi in variables]):
        s = dict(env)
        s.update(zip(names, values))
        if all(bool(f(s)) for _, f in conditions):
            states.append(s)
    index = {tuple(s[n] for n in names): i for i, s in enumerate(states)}
    if kind == "Matrix":
        elements = {}
        for i, s in enumerate(states):
            for st, guard, targets, rate in rules:
                if not guard(s):
                    continue
                target = tuple(st.value(t, s) for t in targets)
                j = index.get(tuple(int(v) for v in target)) if all(v == int(v) for v in target) else None
                if j is None:
                    st.fail("the target (%s) of state %s is no state" % (
                        ", ".join("%s=%g" % nv for nv in zip(names, target)), label(s, names)))
                if j == i:
                    st.fail("the target of state %s is the state itself" % label(s, names))
                r = st.value(rate, s)
                if r < 0:
                    st.fail("negative rate %g in state %s" % (r, label(s, names)))
                if r != 0:
                    elements[(i, j)] = elements.get((i, j), 0.0) + r
    elif kind == "Vector":
        elements = []
        for s in states:
            v = 0.0
            for st, guard, value in rules:
                if guard is None or guard(s):
                    v = st.value(value, s)
                    break
            elements.append(v)
        if name and name.lower() == "p0" and abs(sum(elements) - 1.0) > 1e-9:
            raise FormalismError("P0: the initial probabilities sum to %g, not to 1" % sum(elements))
    else:
        elements = None
    return consts, [label(s, names) for s in states], kind, elements


def label(state, names):
    return ", ".join("%s=%d" % (n, state[n]) for n in names)


def compile_file(path):
    with open(path) as f:
        return compile_text(f.read(), os.path.basename(path).split(".")[0])


class Model:
    """A Markov reward model: n states, their labels, the rates Q[(i, j)] (i != j) and the vectors."""

    def __init__(self, n, labels, rates, vectors):
        self.n = n
        self.labels = labels
        self.rates = rates
        self.R = vectors.get("R", [0.0] * n)
        self.S = vectors.get("S", [0.0] * n)
        self.Alpha = vectors.get("Alpha", [0.0] * n)
        self.P0 = vectors.get("P0", [1.0] + [0.0] * (n - 1))

    def generator(self):
        """The dense generator matrix, the diagonal holding minus the row sums."""
        Q = [[0.0] * self.n for _ in range(self.n)]
        for (i, j), r in self.rates.items():
            Q[i][j] += r
            Q[i][i] -= r
        return Q


def read_raw(path):
    rates, vectors, n = {}, {}, 0
    block, name = None, None
    with open(path) as f:
        for line in f:
            words = re.split(r"[\s,;:(){}\[\]<>=]+|->", line.strip())
            words = [w for w in words if w]
            if not words:
                continue
            first = words[0].lower()
            if block is None:
                if first in ("description", "matrix", "vector"):
                    block, name = first, words[1] if len(words) > 1 else None
                    if block == "vector":
                        vectors[name] = {}
            elif first == "end":
                block = None
            elif block == "matrix":
                i, j, r = int(words[0]), int(words[1]), float(words[2])
                rates[(i, j)] = rates.get((i, j), 0.0) + r
                n = max(n, i + 1, j + 1)
            elif block == "vector":
                vectors[name][int(words[0])] = float(words[1])
                n = max(n, int(words[0]) + 1)
    dense = {k: [v.get(i, 0.0) for i in range(n)] for k, v in vectors.items() if v}
    return Model(n, [str(i) for i in range(n)], rates, dense)


def read_formalism(files):
    _, labels, _, rates = compile_file(files["Q"])
    vectors = {}
    for key, path in files.items():
        if key != "Q":
            values = compile_file(path)[3]
            if len(values) != len(labels):
                raise FormalismError("%s: %d states, Q has %d" % (key, len(values), len(labels)))
            vectors[key] = values
    return Model(len(labels), labels, rates, vectors)


def read_model(args):
    """The solvers' entry point: '-raw FILE' or '-formalizm Q=FILE R=FILE [S=..] [Alpha=..] [P0=..]'
    among args. Returns the model and the other arguments."""
    rest, files, raw, i = [], {}, None, 0
    while i < len(args):
        if args[i] == "-raw":
            raw = args[i + 1]
            i += 1
        elif args[i] == "-formalizm":
            while i + 1 < len(args) and re.match(r"^(Q|R|S|Alpha|P0)=", args[i + 1]):
                key, path = args[i + 1].split("=", 1)
                files[key] = path
                i += 1
        else:
            rest.append(args[i])
        i += 1
    model = read_raw(raw) if raw else read_formalism(files)
    sys.stderr.write("  #States=%d\n" % model.n)
    return model, rest


def solve(A, B):
    """Solves A X = B (B a list of right-hand-side columns) by Gaussian elimination with partial
    pivoting; None where A is singular."""
    n = len(A)
    a = [list(A[i]) + [col[i] for col in B] for i in range(n)]
    for c in range(n):
        p = max(range(c, n), key=lambda r: abs(a[r][c]))
        if abs(a[p][c]) < 1e-12:
            return None
        a[c], a[p] = a[p], a[c]
        a[c] = [v / a[c][c] for v in a[c]]
        for r in range(n):
            if r != c and a[r][c] != 0:
                a[r] = [v - a[r][c] * w for v, w in zip(a[r], a[c])]
    return [[a[i][n + j] for i in range(n)] for j in range(len(B))]


def num(x):
    """A number as Java's Double.parseDouble reads it: never inf or nan."""
    if x != x:
        return "0"
    if abs(x) > 1e200:
        return "1e200" if x > 0 else "-1e200"
    return repr(float(x))


def run(main):
    """Runs a solver's main, turning a model error into a message and exit code 1."""
    try:
        main(sys.argv[1:])
    except (FormalismError, OSError, ValueError, IndexError) as e:
        sys.stderr.write("Error: %s\n" % e)
        sys.exit(1)
