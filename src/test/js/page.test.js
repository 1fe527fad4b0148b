// The page that MainActivity loads, run in jsdom with its catalogue, through the names MainActivity's scripts use.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const { JSDOM, ResourceLoader } = require('jsdom');

const assets = path.join(__dirname, '../../main/assets');

// Serves the page's own files from the assets folder, as the WebView does from file:///android_asset/,
// and fetches nothing else (the player's video).
class Assets extends ResourceLoader {
  fetch(url) {
    if (!url.startsWith('https://app.test/')) return null;
    const file = Promise.resolve(fs.readFileSync(path.join(assets, new URL(url).pathname)));
    file.abort = () => {};
    return file;
  }
}

test('the page searches, filters, shows a detail, keeps a watchlist, plays and goes home', async () => {
  const dom = new JSDOM(fs.readFileSync(path.join(assets, 'index.html')), {
    url: 'https://app.test/index.html', runScripts: 'dangerously', resources: new Assets()
  });
  const window = dom.window, doc = window.document;
  await new Promise(resolve => window.addEventListener('load', resolve));
  const active = id => doc.getElementById(id).classList.contains('active');
  const titles = id => [...doc.querySelectorAll('#' + id + ' .poster')].map(p => p.textContent);

  assert.deepStrictEqual(titles('homePage'), Array.from(window.CATALOG, m => m.title));
  assert.strictEqual(doc.getElementById('watchlistPage').style.display, 'none');
  assert.ok(doc.querySelector('.header'));

  window.search('  ');
  assert.ok(!active('searchResults'));
  window.search('TEARS');
  assert.ok(active('searchResults'));
  assert.deepStrictEqual(titles('searchResults'), ['Tears of Steel']);

  const genre = doc.getElementById('genreSelect');
  genre.value = 'Sci-Fi';
  genre.dispatchEvent(new window.Event('change'));
  assert.ok(active('filterResults') && !active('searchResults'));
  assert.deepStrictEqual(titles('filterResults'), ['Elephants Dream', 'Tears of Steel']);

  doc.querySelector('#filterResults .poster').click();
  assert.ok(active('detailPage') && !active('filterResults'));
  const watch = doc.querySelector('#detailPage .watch');
  assert.strictEqual(watch.textContent, 'Add to Watchlist');
  watch.click();
  assert.strictEqual(watch.textContent, 'Remove from Watchlist');
  assert.strictEqual(window.localStorage.getItem('watchlist'), '[2]');

  // MainActivity hooks window.playDetail: the Play button must reach the hook through the global name.
  const played = [];
  const playDetail = window.playDetail;
  window.playDetail = (id, title) => { played.push(id); playDetail(id, title); };
  doc.querySelector('#detailPage .play').click();
  assert.deepStrictEqual(played, [2]);
  assert.ok(active('playerView'));
  assert.strictEqual(doc.querySelector('.player-header span').textContent, 'Elephants Dream');
  assert.match(doc.getElementById('playerFrame').src, /ElephantsDream\.mp4$/);
  assert.strictEqual(doc.body.style.overflow, 'hidden');
  doc.querySelector('.player-header button').click();
  assert.ok(!active('playerView'));
  assert.strictEqual(doc.body.style.overflow, '');

  window.navigateTo('watchlist');
  assert.strictEqual(doc.getElementById('watchlistPage').style.display, 'block');
  assert.ok(!active('detailPage'));
  assert.deepStrictEqual(titles('watchlistPage'), ['Elephants Dream']);
  window.toggleWatchlist(2);
  window.navigateTo('watchlist');
  assert.strictEqual(doc.querySelector('#watchlistPage .grid').textContent, 'Your watchlist is empty.');

  window.navigateTo('home');
  assert.strictEqual(doc.getElementById('watchlistPage').style.display, 'none');
  assert.ok(active('homePage'));
  window.close();
});
