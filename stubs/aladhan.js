// Stands in for the prayer-times web service; the npm package adhan computes the times.
const http = require('http');
const adhan = require('adhan');

http.createServer((req, res) => {
    const url = new URL(req.url, 'http://localhost');
    const [d, m, y] = url.pathname.split('/')[3].split('-');
    const t = new adhan.PrayerTimes(new adhan.Coordinates(+url.searchParams.get('latitude'), +url.searchParams.get('longitude')),
        new Date(y, m - 1, d), adhan.CalculationMethod.Egyptian());
    const timings = Object.fromEntries(['Fajr', 'Dhuhr', 'Asr', 'Maghrib', 'Isha']
        .map((name) => [name, t[name.toLowerCase()].toTimeString().slice(0, 5)]));
    res.end(JSON.stringify({ data: { timings } }));
}).listen(+process.argv[2] || 0, '127.0.0.1', function () { console.log(this.address().port); });
process.stdin.on('end', process.exit).resume();
