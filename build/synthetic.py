"""Stands in for the kotlinx.android.synthetic compiler plugin, which no Kotlin compiler of 1.8 or later runs:
for each layout it writes the view properties that the plugin gave, on Activity, Fragment and Dialog in
kotlinx.android.synthetic.main.<layout>, and on View in kotlinx.android.synthetic.main.<layout>.view."""
import os, re, sys
import xml.etree.ElementTree as ET

pkg, res, out = sys.argv[1:4]
A = '{http://schemas.android.com/apk/res/android}'
VIEW = ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup')


def view_class(tag):
    if '.' in tag:
        return tag
    if tag in VIEW:
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    if tag in ('include', 'merge', 'fragment', 'view', 'requestFocus', 'tag'):
        return 'android.view.View'
    return 'android.widget.' + tag


layouts = {}
for d in sorted(os.listdir(res)):
    if not d.startswith('layout'):
        continue
    for f in sorted(os.listdir(os.path.join(res, d))):
        ids = layouts.setdefault(f[:-4], {})
        for e in ET.parse(os.path.join(res, d, f)).iter():
            m = re.match(r'@\+?id/(\w+)', e.get(A + 'id') or '')
            if m:
                cls = view_class(e.tag)
                ids[m.group(1)] = cls if ids.get(m.group(1), cls) == cls else 'android.view.View'
for name, ids in layouts.items():
    for sub, receivers in (('', (('android.app.Activity', 'findViewById'), ('android.app.Dialog', 'findViewById'),
                                 ('androidx.fragment.app.Fragment', 'view?.findViewById'))),
                           ('.view', (('android.view.View', 'findViewById'),))):
        folder = os.path.join(out, 'kotlinx/android/synthetic/main', name, *sub.split('.')[1:])
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name + '.kt'), 'w') as f:
            f.write('@file:Suppress("UNCHECKED_CAST", "RemoveRedundantQualifierName")\n')
            f.write('package kotlinx.android.synthetic.main.%s%s\n\n' % (name, sub))
            for i, cls in sorted(ids.items()):
                for recv, find in receivers:
                    f.write('val %s.%s get() = %s::class.java.cast(%s<android.view.View>(%s.R.id.%s))\n'
                            % (recv, i, cls, find, pkg, i))
