#!/usr/bin/env python3
"""Android build step for the Maven build (generate-sources).

1. Unpacks every AAR's classes.jar (and libs/*.jar) into target/classes (test-only AARs into
   target/test-classes) and copies each AAR's res/ with the rewrites aapt v1 needs.
2. Pins the committed R.java ids in a generated public.xml, declares every id, runs Debian's aapt
   and fails when a packaged id differs from the committed one.
3. Writes the R classes of the library packages and of the live kit stand-in from aapt's R.txt,
   and Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile
from xml.etree import ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
APP_RES = [os.path.join(ROOT, 'src/main/res'), os.path.join(ROOT, 'stubs/res')]
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/talvatec/live/R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
KIT_PACKAGE = 'com.trtc.uikit.livekit'
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
# Framework attributes newer than API 29, unknown to aapt v1.
NEW_ATTRS = ('lStar',)


def aar_list(name):
    path = os.path.join(T, name)
    return [p for p in open(path).read().strip().split(os.pathsep) if p] if os.path.exists(path) else []


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for j in jars:
            tmp = os.path.join(T, 'aar-jars', os.path.basename(aar) + '-' + j.replace('/', '_'))
            os.makedirs(os.path.dirname(tmp), exist_ok=True)
            with open(tmp, 'wb') as f:
                f.write(z.read(j))
            with zipfile.ZipFile(tmp) as cj:
                for n in cj.namelist():
                    if n.endswith('/') or n.upper().startswith('META-INF/MANIFEST'):
                        continue
                    out = os.path.join(dest, n)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, 'wb') as f:
                        f.write(cj.read(n))


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def rewrite_values(text, macros):
    text = MACRO.sub('', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    # format= on framework attrs inside styleables
    text = re.sub(r'<attr\s+[^>]*name="android:[^"]+"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    for a in NEW_ATTRS:
        text = re.sub(r'<attr\s+name="android:%s"[^>]*/>' % a, '', text)
        text = re.sub(r'<item\s+name="android:%s"[^>]*>[^<]*</item>' % a, '', text)
    return text


AAPT_ATTR = re.compile(r'<aapt:attr\s+name="([^"]+)"\s*>\s*(<(\w[\w.:]*)\b.*?</\3>)\s*</aapt:attr>', re.S)


def split_inline(text, base, out_dir, counter):
    """Moves each <aapt:attr> inline drawable into a file of its own and refers to it."""
    def repl(m):
        attr, body, tag = m.group(1), m.group(2), m.group(3)
        counter[0] += 1
        name = '%s__inline_%d' % (base, counter[0])
        if 'xmlns:android' not in body.split('>', 1)[0]:
            body = body.replace('<' + tag, '<%s xmlns:android="http://schemas.android.com/apk/res/android"' % tag, 1)
        # nested inline attrs are split too
        body = AAPT_ATTR.sub(repl, body)
        with open(os.path.join(out_dir, name + '.xml'), 'w') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n' + body)
        return None if attr is None else '\0%s=@drawable/%s\0' % (attr, name)
    new = AAPT_ATTR.sub(repl, text)
    # the extracted attribute goes onto the enclosing element's start tag
    while '\0' in new:
        start = new.index('\0')
        end = new.index('\0', start + 1)
        attr, ref = new[start + 1:end].split('=', 1)
        new = new[:start] + new[end + 1:]
        tag_start = new.rfind('<', 0, start)
        while new[tag_start + 1] in '/!?':
            tag_start = new.rfind('<', 0, tag_start)
        close = new.index('>', tag_start)
        if new[close - 1] == '/':
            close -= 1
        new = new[:close] + ' %s="%s"' % (attr, ref) + new[close:]
    return new


def copy_res(aar, dest):
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return False
        macros = {}
        for n in names:
            if '/values' in n and n.endswith('.xml'):
                for m in MACRO.finditer(z.read(n).decode('utf-8')):
                    macros[m.group(1)] = m.group(2).strip()
        counter = [0]
        for n in names:
            folder = n.split('/')[1]
            m = re.search(r'-v(\d+)$', folder)
            if m and int(m.group(1)) > 29:
                continue
            out = os.path.join(dest, n[4:])
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    text = rewrite_values(text, macros)
                else:
                    for name, value in macros.items():
                        text = text.replace('@macro/' + name, value)
                    if '<aapt:attr' in text:
                        d = os.path.join(dest, 'drawable')
                        os.makedirs(d, exist_ok=True)
                        text = split_inline(text, os.path.splitext(os.path.basename(n))[0], d, counter)
                    for a in NEW_ATTRS:
                        text = re.sub(r'\s+android:%s="[^"]*"' % a, '', text)
                data = text.encode('utf-8')
            with open(out, 'wb') as f:
                f.write(data)
    return True


def read_r_java():
    src = open(R_JAVA).read()
    ids = {}
    for m in re.finditer(r'class (\w+) \{(.*?)\n    \}', src, re.S):
        for f in re.finditer(r'public static int (\w+) = (-?\d+);', m.group(2)):
            ids[(m.group(1), f.group(1))] = int(f.group(2)) & 0xffffffff
    return ids


def defined_names(res_dirs):
    """(type, name) of every resource the app's own res folders define, ids included."""
    names = set()
    for rd in res_dirs:
        if not os.path.isdir(rd):
            continue
        for folder in os.listdir(rd):
            typ = folder.split('-')[0]
            for fn in os.listdir(os.path.join(rd, folder)):
                path = os.path.join(rd, folder, fn)
                if typ == 'values':
                    for el in ET.parse(path).getroot():
                        t = el.get('type') if el.tag == 'item' else el.tag
                        t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(t, t)
                        names.add((t, el.get('name').replace('.', '_')))
                else:
                    names.add((typ, fn.split('.')[0]))
                    if fn.endswith('.xml'):
                        for v in re.findall(r'"@\+id/(\w+)"', open(path, encoding='utf-8').read()):
                            names.add(('id', v))
    return names


def write_values(gen, committed, defined, lib_ids):
    os.makedirs(os.path.join(gen, 'values'), exist_ok=True)
    ids = sorted({n for (t, n) in defined if t == 'id'} | {n for (t, n) in committed if t == 'id'} | lib_ids)
    with open(os.path.join(gen, 'values', 'ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
        f.write('</resources>\n')
    pinned = [(t, n) for (t, n) in committed if (t, n) in defined or t == 'id']
    with open(os.path.join(gen, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (t, n) in sorted(pinned):
            real = n
            if t == 'style':
                real = styles_by_key.get(n, n)
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, real, committed[(t, n)]))
        f.write('</resources>\n')
    return pinned


styles_by_key = {}


def parse_symbols(path):
    table = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r_class(package, keys, table, out_root):
    types = {}
    for (t, n) in keys:
        # Framework attributes newer than aapt knows (android:lStar) stand in for the library's own
        # attribute of the same name.
        found = table.get((t, n)) or table.get((t, n.replace('_android_', '_')))
        if found:
            types.setdefault(t, []).append((n,) + found)
    d = os.path.join(out_root, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\n/** Generated by build-tools/android.py from the packaged resources. */\npublic final class R {\n' % package)
        for t in sorted(types):
            f.write('    public static final class %s {\n' % t)
            for n, kind, value in sorted(types[t]):
                f.write('        public static %s %s = %s;\n' % ('int[]' if kind == 'int[]' else 'int', n, value))
            f.write('    }\n')
        f.write('}\n')


def main():
    os.makedirs(T, exist_ok=True)
    main_aars = aar_list('aar-main.txt')
    test_aars = [a for a in aar_list('aar-test.txt') if a not in main_aars]
    stamp = os.path.join(T, 'aar-unpacked.txt')
    listing = '\n'.join(main_aars + ['--'] + test_aars)
    res_root = os.path.join(T, 'aar-res')
    if not os.path.exists(stamp) or open(stamp).read() != listing or not os.path.isdir(os.path.join(T, 'classes')):
        shutil.rmtree(res_root, ignore_errors=True)
        for a in main_aars:
            unpack_classes(a, os.path.join(T, 'classes'))
        for a in test_aars:
            unpack_classes(a, os.path.join(T, 'test-classes'))
        for i, a in enumerate(main_aars):
            copy_res(a, os.path.join(res_root, '%02d-%s' % (i, os.path.basename(a)[:-4])))
        with open(stamp, 'w') as f:
            f.write(listing)
    aar_res = [os.path.join(res_root, d) for d in sorted(os.listdir(res_root))] if os.path.isdir(res_root) else []

    committed = read_r_java()
    defined = defined_names(APP_RES)
    lib_ids = {n for (t, n) in defined_names(aar_res) if t == 'id'}
    for rd in APP_RES:
        vd = os.path.join(rd, 'values')
        if os.path.isdir(vd):
            for fn in os.listdir(vd):
                for el in ET.parse(os.path.join(vd, fn)).getroot():
                    if el.tag == 'style':
                        styles_by_key[el.get('name').replace('.', '_')] = el.get('name')
    gen = os.path.join(T, 'generated-res')
    shutil.rmtree(gen, ignore_errors=True)
    pinned = write_values(gen, committed, defined, lib_ids)

    out = os.path.join(T, 'android')
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(os.path.join(out, 'gen'))
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--max-res-version', '29', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK]
    for rd in APP_RES + [gen] + aar_res:
        if os.path.isdir(rd):
            cmd += ['-S', rd]
    cmd += ['-F', os.path.join(out, 'resources.ap_'), '--output-text-symbols', out, '-J', os.path.join(out, 'gen')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')

    table = parse_symbols(os.path.join(out, 'R.txt'))
    wrong = []
    for (t, n) in pinned:
        got = table.get((t, n))
        if got is None or int(got[1], 16) != committed[(t, n)]:
            wrong.append('%s/%s: committed 0x%08x, packaged %s' % (t, n, committed[(t, n)], got and got[1]))
    if wrong:
        sys.exit('packaged ids differ from R.java:\n  ' + '\n  '.join(wrong))

    rgen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(rgen, ignore_errors=True)
    for a in main_aars:
        with zipfile.ZipFile(a) as z:
            if 'R.txt' not in z.namelist() or 'AndroidManifest.xml' not in z.namelist():
                continue
            pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1)
            keys = set()
            for line in z.read('R.txt').decode('utf-8').splitlines():
                parts = line.split()
                if len(parts) >= 3:
                    keys.add((parts[1], parts[2]))
            if keys:
                write_r_class(pkg, keys, table, rgen)
    kit = defined_names([os.path.join(ROOT, 'stubs/res')])
    if kit:
        write_r_class(KIT_PACKAGE, {(t, n) for (t, n) in table if t == 'id' and (t, n) in kit} | kit, table, rgen)

    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.talvatec.live\n'
                % (MANIFEST, os.path.join(out, 'resources.ap_')))


if __name__ == '__main__':
    main()
