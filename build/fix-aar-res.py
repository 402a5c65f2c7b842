"""Makes AAR resources (written for aapt2) readable by Debian's aapt 1: <id> tags become
<item type="id">, and an attr named twice in one declare-styleable keeps its first entry, a
framework attr is not given a format again, and layouts may name an id before it is declared."""
import glob, re, sys

for path in glob.glob(sys.argv[1] + '/*/res/layout*/*.xml'):
    text = open(path, encoding='utf-8').read()
    if '"@id/' in text:
        open(path, 'w', encoding='utf-8').write(text.replace('"@id/', '"@+id/'))

for path in glob.glob(sys.argv[1] + '/*/res/values*/*.xml'):
    text = open(path, encoding='utf-8').read()
    fixed = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', fixed)
    fixed = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', fixed)

    def dedupe(match):
        seen, out = set(), []
        for attr in re.finditer(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', match.group(2), re.S):
            if attr.group(1) not in seen:
                seen.add(attr.group(1))
                out.append(attr.group(0))
        return match.group(1) + '\n'.join(out) + match.group(3)

    fixed = re.sub(r'(<declare-styleable[^>]*(?<!/)>)(.*?)(</declare-styleable>)', dedupe, fixed, flags=re.S)
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"/>', r'<attr name="\1"/>', fixed)
    if fixed != text:
        open(path, 'w', encoding='utf-8').write(fixed)
